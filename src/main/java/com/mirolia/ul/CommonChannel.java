/*
 * Static channel hooks for the host activity: lifecycle events are forwarded to the ad manager
 * and, for some of them, the Huawei SDK. init reads the screen orientation, starts ads and Huawei,
 * and copies the third-party exit and pay flags into CommonBaseSdk, so it has to run before
 * payStrategy relies on them. payStrategy chooses between the carrier SDK's V2_openPay and Huawei
 * payment. The exit flow runs showUlExit's dialog, then showCmgcExit, which either ends the
 * process directly or hands the decision to the GameInterface exit dialog. Scheduled helpers run
 * delayed jobs by trigger name.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.adv.CommonBaseAdv;
import com.mirolia.utils.timer.schedule.Job;
import com.mirolia.utils.timer.schedule.ScheduledManager;
import com.mirolia.utils.timer.trigger.SimpleTrigger;
import com.mirolia.utils.timer.trigger.Trigger;

import java.sql.Date;

public class CommonChannel {
	
	/** 第三方退出 */
	public static boolean _hasThirdExit = false;

	public static boolean hasThirdExit(){
		
		return _hasThirdExit;
	};
	/** 显式第三方退出 */
	public static void showThirdExit(){};
	
	/** 游戏暂停 */
	public static boolean hasGamePause(){
		return _hasGamePause;
	}
	public static void showGamePause(){}
	
	/** 第三方支付 */
	public static boolean _hasThirdPay = false;
	/** 第三方支付 */
	public static boolean hasThirdPay(){
		return _hasThirdPay;
	}
	
	/** 显式第三方支付 */
	public static String showThirdPay(final JsonValue jvData){
		// 华为支付
		CommonHuawei.openPay(jvData);
		return "";
	};
	
	/** 第三方闪屏 */
	public static boolean _hasThirdFlash = false;
	
	/**
	 * Returns false whatever _hasThirdFlash holds.
	 */
	public static boolean hasThirdFlash() {
		return false;
	}
	
	/** 显示第三方闪屏 */
	public static void showThirdFlashWithCallback(ICallback icb, Activity activity) {
			icb.doCallback();
	}

	public static boolean _hasGamePause = false;
	public static boolean isLandscape = false;
	// 返回键钩子
	public static void onBackPressed(){
		CommonBaseAdv.onBackPressed();
	}

	public static JsonObject json3 = null;

	// 生命周期钩子：onStart
	public static void onStart(){
		CommonBaseAdv.onStart();
	}

	public static boolean isOnCard() {
		// Returns true when the subscriber ID is null or empty, i.e. no SIM identity can be read,
		// and false otherwise.
		TelephonyManager mTelephonyMgr = (TelephonyManager) CommonBaseSdk.sActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		if(imsi == null || imsi.isEmpty()){
			return true;
		}else{
			return false;
		}
		
	}

	// 渠道初始化
	public static void init(){
		// Only the exact value "landscape" sets isLandscape; a missing key or any other value
		// leaves it false.
		String orientation = CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, "screen_orientation", "");
		if ("landscape".equals(orientation))
		{
			isLandscape = true;
		}
		// An exception aborts the rest of this block, so a failure in advMgrInit leaves
		// _hasThirdPay false, Huawei uninitialised and the CommonBaseSdk flags uncopied.
		try {
			CommonBaseAdv.shareInstance().advMgrInit();
			_hasThirdPay= true;
			CommonHuawei.initSdk();
			CommonBaseSdk.isThirdExit = _hasThirdExit;
			CommonBaseSdk.isThirdPay = _hasThirdPay;
		} catch (Exception e) {
			Log.e("faak", e.toString());
		}
	}
	
	// 生命周期钩子：onDestroy
	public static void onDestroy(){
		CommonBaseAdv.onDestroy();
		CommonHuawei.onDestroy();
	}
	
	// 生命周期钩子：onRestart
	public static void onRestart(){
		CommonBaseAdv.onRestart();
	}
	
	// 生命周期钩子：onStop
	public static void onStop(){
		CommonBaseAdv.onStop();
	}
	
	// 生命周期钩子：onResume
	public static void onResume(){
		CommonBaseAdv.onResume();
		CommonHuawei.onResume() ;
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data) { 
		CommonHuawei.onActivityResult( requestCode,  resultCode,  data) ;
	}
	// 生命周期钩子：onPause
	public static void onPause(){
		CommonBaseAdv.onPause();
		CommonHuawei.onPause() ;		
	}
	
	public static String closeAdv(final JsonValue jvData){
		CommonBaseAdv.shareInstance().closeAdv(jvData);
		return "";
	}

	public static String openAdv(final JsonValue jvData){
		CommonBaseAdv.shareInstance().insertAdvChannel(jvData);
		return "";
	}

	public static void pauseGame(final JsonValue parms) {
	}

	public static void endStage(final JsonValue parms) {
	}

	public static void returnMainScene(final JsonValue parms) {
	}

	public static void endGame(final JsonValue parms) {
	}

	public static void showCmgcExit(final boolean isShow) {
		 new Handler(Looper.getMainLooper()).post(new Runnable() {
			 @Override
			 public void run() {
			 try{
					// Any card type other than YD and NO exits at once without a confirmation
					// dialog.
					if(CommonTool.cardType != CommonTool.CardType_YD && CommonTool.cardType != CommonTool.CardType_NO){
						JsonObject exitInfo = new JsonObject();
						exitInfo.add("gameExit", true);
						exitInfo.add("code", 1);
						CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_GameExit, exitInfo);
						CommonBaseSdk.sActivity.finish();
						System.exit(0);
					}else{
						// With YD_AND the GameInterface dialog decides; every other sdkId falls
						// through to exiting directly below.
						if(CommonTool.sdkId == CommonTool.YD_AND){
							Log.d("cmgcExit", "基地退出");
							GameInterface.exit(CommonBaseSdk.sActivity, new GameInterface.GameExitCallback() {
								public void onConfirmExit() {
									Log.d("cmgcExit", "finish!");
									JsonObject exitInfo = new JsonObject();
									exitInfo.add("gameExit", true);
									exitInfo.add("code", 1);
									CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_GameExit, exitInfo);
									CommonBaseSdk.sActivity.finish();
									// Only this exit path also runs CommonBaseSdk.onDestroy before
									// ending the process.
									CommonBaseSdk.onDestroy();
									System.exit(0);
								}
								public void onCancelExit() {
									Log.d("cmgcExit", "cancle!");
									 JsonObject exitInfo = new JsonObject();
										// Cancelling sends ResumeSound with an empty object so the
										// script can restart audio.
										CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_ResumeSound, exitInfo);
									}
								});
							return;
						}
						JsonObject exitInfo = new JsonObject();
						exitInfo.add("gameExit", true);
						exitInfo.add("code", 1);
						CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_GameExit, exitInfo);
						CommonBaseSdk.sActivity.finish();
						System.exit(0);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			 }
		 });
	};
	
	/**
	 * The positive button leads to showCmgcExit; the negative one sends GameExit with code 0 so
	 * the script knows to carry on.
	 */
	public static void showUlExit(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
		 showDialog(CommonBaseSdk.sActivity, "提示", "是否退出", "退出", "返回", 
                new DialogInterface.OnClickListener() {
	                @Override
					public void onClick(DialogInterface dialog, int which) {
	                	showCmgcExit(true);
	                	dialog.dismiss();
	                }
	     },
	            new DialogInterface.OnClickListener() {
		@Override
					public void onClick(DialogInterface dialog, int which) {
						// 继续游戏
                    	JsonObject jsonInfo = new JsonObject();
						jsonInfo.add("code", 0);
						CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_GameExit, jsonInfo);
						dialog.dismiss();
						
		  }
		 });
			}
		});
		
	}
	
	/**
	 * btn1 becomes the positive button and btn2 the negative one; the dialog has to be built on
	 * the UI thread, which is why showUlExit posts to the main looper.
	 */
	protected static void showDialog(Activity activity, String title, String bodyStr, String btn1Str, String btn2Str, DialogInterface.OnClickListener btn1cb, DialogInterface.OnClickListener btn2cb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(bodyStr);
	    builder.setTitle(title);
	    builder.setPositiveButton(btn1Str, btn1cb);
	    builder.setNegativeButton(btn2Str, btn2cb);
	    builder.create().show();
	}
	
	private static void delayExit(){
		// Cancelling by name first keeps a single pending exit; the job ends the process 100 ms
		// after scheduling.
		ScheduledManager.getInstance().cancel("delayExit1"); 
		Trigger task1 = new SimpleTrigger("delayExit1", new Date(System.currentTimeMillis() + 100),
		    new Job() {
				@Override
				public void execute(Trigger trigger) {
		    			System.exit(0);
		    	        ScheduledManager.getInstance().cancel(trigger.getName());
		    		}
				   }
				  );
			ScheduledManager.getInstance().schedule(task1);
	}
	public static void delayGetCop(int time , final int count){
		// The trigger name includes count, so each count has its own job and rescheduling one
		// count replaces only that one. After time ms it calls setdelayGetCop with count + 1, e.g.
		// count 2 passes 3.
		ScheduledManager.getInstance().cancel("delayGetCop"+count); 
		Trigger task1 = new SimpleTrigger("delayGetCop"+count, new Date(System.currentTimeMillis() + time),
		    new Job() {
				@Override
				public void execute(Trigger trigger) {
		    			LogoActivity.setdelayGetCop(count+1);
		    	        ScheduledManager.getInstance().cancel(trigger.getName());
		    		}
				   }
				  );
			ScheduledManager.getInstance().schedule(task1);
	}
	
	public static void payStrategy(JsonValue jsonObj)
	{
		// The carrier SDK path needs all four conditions: card type not NO, isCloseNet3 "0",
		// sBaseSDK set and isThirdPaySwitch "0". V2_openPay is invoked by reflection as a static
		// method (null target) on sBaseSDK's class; in every other case Huawei pay is used.
		if(CommonTool.cardType != CommonTool.CardType_NO && ("0").equals(CommonBaseSdk.isCloseNet3) && CommonBaseSdk.sBaseSDK != null && ("0").equals(CommonBaseSdk.isThirdPaySwitch)){
			CommonBaseSdk.executeMethod(CommonBaseSdk.sBaseSDK.getClass(), null, "V2_openPay", new Class<?>[]{JsonValue.class}, new Object[]{jsonObj});
		}else {
			showThirdPay(jsonObj);
		}
	}
}
