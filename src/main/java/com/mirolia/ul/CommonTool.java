/*
 * Shared static helpers and state for the SDK layer: the remote config text, the detected card
 * type and sdk id, and small tasks. These tasks are dialing, toasts, file checks, UTF-8 reads and
 * writes under an external-storage folder named after the package, and a stored install id.
 * Several helpers read CommonBaseSdk.sActivity, so they need it set, which LogoActivity.onCreate
 * does first.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.UUID;

public class CommonTool {
	/** 远程(cop)配置的文本，未获取时为空串 */
	public static String configInfo = "";

	// 手机卡类型
	public static final int CardType_NO = 0; // 无卡
	public static final int CardType_YD = 1; // 移动
	public static final int CardType_LT = 2; // 联通
	public static final int CardType_DX = 3; // 电信
	/**
	 * Stays CardType_NO until LogoActivity.onCreate stores the result of its getCardType.
	 */
	public static int cardType = CardType_NO;

	/** 本包所带的运营商 SDK，取自配置的 sdkId */
	public static final int YD_AND = 1; // 移动基地
	/**
	 * Read from the config key sdkId at startup, and 0 when that key is missing.
	 */
	public static int sdkId = 0;

	public static void callPhone(Activity activity, String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		activity.startActivity(intent);
	}

	public static void showToast(final String title, final String msg) {
		// Posting to the main looper lets any thread call this; the toast shows the title and
		// message joined by a comma.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommonBaseSdk.sActivity, title + "," + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 目录中是否有该文件，path 为空串时查 assets
	 */
	public static boolean hasFileByPathAndFileName(String path, String fileName) throws IOException {
		if ("".equals(path)) {
			// Only the top level of assets is listed, so a name inside a subfolder is not found.
			return Arrays.asList(CommonBaseSdk.sActivity.getAssets().list("")).contains(fileName);
		}
		return new File(path, fileName).exists();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static void createFile(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			CommonLog.e("CommonTool", "createFile " + path + " " + e);
		}
	}

	/** readFile、writeFile 的文件所在目录：外部存储/包名 */
	private static File getFile(String fileName) {
		// The path is external storage, then the package name, then fileName, e.g.
		// <storage>/com.mirolia.ul/x.txt.
		return new File(Environment.getExternalStorageDirectory() + "/" + CommonBaseSdk.sActivity.getPackageName(), fileName);
	}

	public static StringBuffer readFile(String fileName) {
		StringBuffer content = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getFile(fileName)), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are appended without separators, so "a\nb" reads back as "ab"; on a read
				// error the text read so far is returned.
				content.append(line);
			}
			reader.close();
		} catch (IOException e) {
			CommonLog.e("CommonTool", "readFile " + fileName + " " + e);
		}
		return content;
	}

	public static void writeFile(String fileName, String text) {
		try {
			// Overwrites any existing file; the folder must already exist, otherwise the
			// IOException is only logged.
			FileOutputStream out = new FileOutputStream(getFile(fileName));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			CommonLog.e("CommonTool", "writeFile " + fileName + " " + e);
		}
	}

	/** 本次安装的标识，第一次生成后存在 SharedPreferences 中 */
	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ulsdk", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so any later call reads the same id; it changes only if
			// the app data is cleared.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
