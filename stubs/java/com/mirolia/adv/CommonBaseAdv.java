package com.mirolia.adv;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eclipsesource.json.JsonValue;
import com.mirolia.ul.CommonBaseSdk;

/**
 * 替身：广告模块。不接任何广告服务：insertAdvChannel 在界面底部盖一块写着"广告"的占位条，
 * closeAdv 把它拿掉，生命周期钩子无事可做。
 */
public class CommonBaseAdv {
	private static CommonBaseAdv instance = null;
	private TextView advView = null;

	public static CommonBaseAdv shareInstance() {
		if (instance == null) {
			instance = new CommonBaseAdv();
		}
		return instance;
	}

	public void advMgrInit() {
		Log.d("CommonBaseAdv", "advMgrInit");
	}

	public void insertAdvChannel(JsonValue jvData) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				closeView();
				advView = new TextView(CommonBaseSdk.sActivity);
				advView.setText("广告");
				advView.setTextColor(Color.WHITE);
				advView.setBackgroundColor(Color.rgb(0x20, 0x60, 0x20));
				advView.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120, Gravity.BOTTOM);
				CommonBaseSdk.sActivity.addContentView(advView, params);
			}
		});
	}

	public void closeAdv(JsonValue jvData) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				closeView();
			}
		});
	}

	private void closeView() {
		if (advView != null && advView.getParent() != null) {
			((ViewGroup) advView.getParent()).removeView(advView);
		}
		advView = null;
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onRestart() {
	}

	public static void onDestroy() {
	}

	public static void onBackPressed() {
	}
}
