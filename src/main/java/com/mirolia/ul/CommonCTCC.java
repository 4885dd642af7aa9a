/*
 * Wires the carrier's Egame payment SDK into the shared SDK base class and reports every result
 * back to the script side through JsonRpcCall. SDKInit initialises the SDK and decides once
 * whether payment is possible at all. V2_openPay stores the order, maps its payId to a pay code
 * and posts ctccPay to the main thread. The listener inside ctccPay turns each SDK callback into a
 * Lua_Cmd_PayResult message. The static fields orderParms and code are shared between the caller's
 * thread and those posted callbacks, so they describe only the most recent order.
 */
package com.mirolia.ul;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

public class CommonCTCC extends CommonBaseSdk {
	public static ProgressDialog mProgressDialog;
	public static int yuan = 0;
	/**
	 * Holds the "payInfo" object of the latest order passed to V2_openPay.
	 */
	public static JsonObject payinfoJson = null;
	/**
	 * Pay code found for the latest order; the posted runnable reads it when it runs, not when it
	 * was posted.
	 */
	private static String code = "";
	
	public static final String egameAppPackageName =  "com.egame";
	
	/**
	 * Every pay callback echoes this as payData, so results are always reported against the most
	 * recent order.
	 */
	public static JsonValue orderParms;
	/**
	 * Starts true, so payment is attempted unless SDKInit finds the fee data file missing; if the
	 * check throws, the previous value stays.
	 */
	private static boolean bHasPay = true;

	@Override
	public String SetCharInfo(JsonValue parms) {
		return "";
	}

	@Override
	public void SDKInit(String parms) {
		CommonLog.d("commonSdk", "ctcc init!");
		// 初始化平台
		EgamePay.init(sActivity);
		try {
			// Payment is enabled only when this fee data file is found.
			bHasPay = CommonTool.hasFileByPathAndFileName("", "feeInfoV2.dat");
		} catch (Exception e) {
			Log.e("faak", "电信读取列表失败");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMDestroy() {
		
	}

	private void showToast(String hints) {
		Toast.makeText(sActivity.getApplicationContext(), hints,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns "" at once, before the user answers the exit dialog, which must be shown on the main
	 * thread. Confirming notifies the script with gameExit true, finishes the activity and ends
	 * the process; cancelling sends nothing, so the game simply keeps running.
	 */
	public static String V2_exitGame(JsonValue parms) {
		CommonLog.d("commonSdk", "V2_exitGame");
		// 在主线程中弹出退出界面
		 new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		      public void run() {
				EgamePay.exit(sActivity, new EgameExitListener() {

					@Override
					public void exit() {
						JsonObject exitInfo = new JsonObject();
						exitInfo.add("gameExit", true);
						JsonRpcCall(Lua_Cmd_GameExit, exitInfo);
						sActivity.finish();
						System.exit(0);
					}

					@Override
					public void cancel() {

					}

				});
		      
		    }
		 });
		return "";
	}

	@Override
	public JsonObject ResultChannelInfo() {
		CommonLog.d("commonSdk", "ResultChannelInfo");
		JsonObject channelInfo = super.ResultChannelInfo();
		// 重写相关，用来返回本平台的自定义的相关信息
		channelInfo.add("chn", "ctcc");
		CommonLog.d("commonSdk", "ResultChannelInfo----->" + channelInfo.toString());
		JsonRpcCall(Lua_Cmd_ResultChannelInfo, channelInfo);
		return null;
	}

	public static String V2_openMoreGame(JsonValue parms) {
		CommonLog.d("commonSdk", "V2_openMoreGame");
		// Any exception from launching the installed package falls back to opening a web page in a
		// browser; "true" is returned in both cases.
		try {   
			   
            //尝试直接启动egame应用   
            CommonLog.d("commonSdk", "V2_openMoreGame --> Normal");   
            Intent intent = sActivity.getPackageManager().getLaunchIntentForPackage(egameAppPackageName);   
            sActivity.startActivity(intent);   
        } catch (Exception e) {   
            //由于上方的intent尝试的跳转可能会失败所以这里改为网页跳转   
            CommonLog.d("commonSdk", "V2_openMoreGame --> Exception");   
            Intent intent = new Intent(Intent.ACTION_VIEW);   
            intent.setData(Uri.parse("http://play.cn/"));   
            sActivity.startActivity(intent);   
        } 
		return "true";
	}
	
	public static String V2_openPay(JsonValue parms) {
		try {
			orderParms = parms;
			// With payment disabled, a failure with code -1 is reported right away and the SDK is
			// never called.
			if (!bHasPay) {
				JsonObject jsonParms = new JsonObject();
				jsonParms.add("code", -1);
				jsonParms.add("msg", "支付失败");
				jsonParms.add("payData", orderParms.asObject());
				JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
			} else {
				CommonLog.d("commonSdk", "uniPay ---> " + parms.toString());
				// A missing payInfo object throws here; the outer catch only logs it, so no
				// PayResult is sent for that order.
				payinfoJson = parms.asObject().get("payInfo").asObject();
				// payId defaults to 1 when absent and is turned into a string key for the lookup,
				// e.g. payId 3 becomes "3".
				int payId_int = GetJsonValInt(payinfoJson,"payId", 1);
				String payId = String.valueOf(payId_int);
				code = getPayInfo.getpayCode(payId);
				// 在主线程中发起计费
				
				new Handler(Looper.getMainLooper()).post(new Runnable() {
				    @Override
				      public void run() {
				        try {
				        		HashMap<String, String> payParams = new HashMap<String, String>();
									payParams.put("toolsAlias", code);
									ctccPay(payParams);
							} catch (Exception e) {
									e.printStackTrace();
							} 
				    }
				 });
			}
		} catch (Exception e) {
			CommonLog.e("commonSdk", "OpenPay is Error:" + e.getMessage());
		}
		// "OK" is returned whether payment started, was refused or failed; the real outcome
		// arrives via Lua_Cmd_PayResult.
		return "OK";
	}
	
    /**
     * Result codes sent to the script are 1 for success, 0 for cancel and the SDK's own error
     * number for failure.
     */
    private static void ctccPay(HashMap<String, String> payParams){
			//开启计费
			EgamePay.pay( sActivity, payParams, new EgamePayListener(){
				@Override
				public void paySuccess(Map<String, String> params) {
					JsonObject jsonParms = new JsonObject();
					jsonParms.add("code", 1);
					jsonParms.add("msg", "支付成功");
					jsonParms.add("payData", orderParms.asObject());
					JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
				}
							
				@Override
				public void payFailed(Map<String, String> params,int errorInt) {
					
					// The default message carries the raw number, e.g. -999 keeps it in the text;
					// each known code below replaces it with fixed text.
					String msg = "支付失败：错误代码：" + errorInt;
					if(errorInt == -100){
						msg = "Activity对象为空";
					}
					if(errorInt == -101){
						msg = "计费文件未找到或者数据读取异常";
					}
					if(errorInt == -102){
						msg = "无法读取当前应用信息";
					}
					if(errorInt == -103){
						msg = "应用校验失败，申报信息和当前产品不一致";
					}
					if(errorInt == -104){
						msg = "非电信用户";
					}
					if(errorInt == -200){
						msg = "初始化失败，无法进行计费";
					}
					if(errorInt == -201){
						msg = "计费回调对象为空";
					}
					if(errorInt == -202){
						msg = "计费道具别名错误";
					}
					if(errorInt == -203){
						msg = "渠道ID数据异常";
					}
					if(errorInt == -204){
						msg = "SERVICE_CODE 数据异常";
					}
					if(errorInt == -205){
						msg = "自定义参数格式异常";
					}
					if(errorInt == -206){
						msg = "计费方法调用过快";
					}
					if(errorInt == -207){
						msg = "计费短信发送失败";
					}
					// When this switch reads "1", a third-party payment is opened for the same
					// order, and the failure result is still sent afterwards.
					if(("1").equals(CommonBaseSdk.isNet3FailPay())){
						CommonBaseSdk.openThirdPay(orderParms);
					}
					JsonObject jsonParms = new JsonObject();
					jsonParms.add("code", errorInt);
					jsonParms.add("msg", msg);
					jsonParms.add("payData", orderParms.asObject());
					JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
				}

				@Override
				public void payCancel(Map<String, String> params) {
					JsonObject jsonParms = new JsonObject();
					jsonParms.add("code", 0);
					jsonParms.add("msg", "支付已取消");
					jsonParms.add("payData", orderParms.asObject());
					// Same fallback as on failure, controlled by a separate switch; the cancel
					// result is sent either way.
					if(("1").equals(CommonBaseSdk.isNet3CancelPay())){
						CommonBaseSdk.openThirdPay(orderParms);
					}
					JsonRpcCall(Lua_Cmd_PayResult, jsonParms);
				}
				
			});
    }

	@Override
	public String OpenMemberCenter(JsonValue parms) {
           return "OK";
	}
	
	@Override
	public String ExitGame(JsonValue parms) {
		return "OK";
	}

	
	
}
