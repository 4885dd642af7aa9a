/*
 * Entry activity that sets up the shared SDK state at launch and then passes every lifecycle
 * event, Back press and activity result to CommonChannel. onCreate stores itself as sActivity,
 * detects the card type and reads sdkId and sdkJavaName from the config. It then inits
 * CommonChannel, creates and inits the SDK named by sdkJavaName, and starts the remote config
 * fetch. The fetch runs on its own thread. The third-party SDK is set up and the config passed on
 * to Lua only once the fetch ends, either by success or by falling back to the default config.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.eclipsesource.json.JsonObject;
import com.mirolia.plugin.Utils;

/**
 * 启动界面，也是程序的入口：识别手机卡，初始化渠道与运营商 SDK，然后获取远程配置
 */
public class LogoActivity extends Activity {
	/** 远程配置获取失败后的重试次数与间隔(毫秒) */
	private static final int COP_RETRY = 3;
	private static final int COP_DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, since toasts, file paths and asset checks in CommonTool read it.
		CommonBaseSdk.sActivity = this;
		CommonTool.cardType = getCardType();
		CommonTool.sdkId = CommonBaseSdk.GetJsonValInt(CommonBaseSdk.sConfigJsonObject, "sdkId", 0);
		CommonBaseSdk.sdkJavaName = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "sdkJavaName", null);
		CommonChannel.init();
		try {
			// The named class needs a public no-argument constructor and must extend
			// CommonBaseSdk; any failure is only logged, and sBaseSDK keeps its earlier value.
			CommonBaseSdk.sBaseSDK = (CommonBaseSdk) Class.forName(CommonBaseSdk.sdkJavaName).newInstance();
			CommonBaseSdk.sBaseSDK.SDKInit("");
			CommonBaseSdk.sBaseSDK.ResultChannelInfo();
		} catch (Exception e) {
			CommonLog.e("LogoActivity", "sdkJavaName is error " + e);
		}
		setdelayGetCop(0);
	}

	/** 按 IMSI 前缀识别运营商 */
	private int getCardType() {
		if (CommonChannel.isOnCard()) {
			return CommonTool.CardType_NO;
		}
		String imsi = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		// Matches on the first five digits of the IMSI, the country and network code, and the
		// first matching prefix wins. For example, 460001234567890 gives CardType_YD,
		// 460031234567890 gives CardType_DX, and any other prefix gives CardType_NO.
		for (String prefix : new String[]{"46000", "46002", "46004", "46007", "46008"}) {
			if (imsi.startsWith(prefix)) {
				return CommonTool.CardType_YD;
			}
		}
		for (String prefix : new String[]{"46001", "46006", "46009"}) {
			if (imsi.startsWith(prefix)) {
				return CommonTool.CardType_LT;
			}
		}
		for (String prefix : new String[]{"46003", "46005", "46011"}) {
			if (imsi.startsWith(prefix)) {
				return CommonTool.CardType_DX;
			}
		}
		return CommonTool.CardType_NO;
	}

	/**
	 * 在子线程中获取远程配置，失败时经 CommonChannel.delayGetCop 重试，重试用完后取默认配置；
	 * 拿到配置后创建第三方 SDK 并把配置告诉 Lua
	 */
	public static void setdelayGetCop(final int count) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = CommonBaseSdk.GetJsonVal(CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, "cop", null), "url", "");
				String result = "";
				try {
					result = Utils.sendGet(url);
					// Parsed only to check that the reply is a json object; an empty or non-object
					// reply throws and is not stored.
					JsonObject.readFrom(result);
					CommonTool.configInfo = result;
				} catch (Exception e) {
					CommonLog.e("copLog", "获取远程配置失败 " + count + " " + e);
					// Below COP_RETRY the retry is handed to CommonChannel.delayGetCop with
					// COP_DELAY and the current count, and this run returns without the steps
					// below. From count 3 on, a failure uses CommonFuncs.getdefaultConf() instead.
					if (count < COP_RETRY) {
						CommonChannel.delayGetCop(COP_DELAY, count);
						return;
					}
					CommonTool.configInfo = CommonFuncs.getdefaultConf();
				}
				// These run only after configInfo is set; getCopConfig(null) is what sends
				// copConfig to Lua, which is the message AppHarness.launch waits for.
				CommonBaseThirdSdk.getChannelClass();
				CommonBaseThirdSdk.initThird();
				CommonFuncs.getCopConfig(null);
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonChannel.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		CommonChannel.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonChannel.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonChannel.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonChannel.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonChannel.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back does not finish the activity by default; CommonChannel
		// decides what happens.
		CommonChannel.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonChannel.onActivityResult(requestCode, resultCode, data);
	}
}
