/*
 * Routes calls between Lua and Java and holds the startup state that the channel code shares.
 * LuaCallJava parses the json argument and lets VerifyPayStatus veto it. It sends openPay to
 * CommonChannel.payStrategy and finds any other command by reflection: first as a static method of
 * CommonFuncs, CommonUlWebView or CommonChannel, then on sBaseSDK. JsonRpcCall goes the other way,
 * updating VerifyPayStatus first and then calling the Lua global function named by the command.
 * The instance methods are default hooks that the class named by sdkJavaName overrides.
 */
package com.mirolia.ul;

import android.app.Activity;
import android.content.Intent;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.plugin.Utils;
import com.mirolia.utils.VerifyPayStatus;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 渠道与运营商 SDK 的基类，也是 Lua 与 Java 之间的桥：
 * Lua 经 LuaCallJava 调到 Java，Java 经 JsonRpcCall 通知 Lua。
 * GetJsonValObject、GetJsonVal、GetJsonValBoolean 继承自 Utils。
 */
public class CommonBaseSdk extends Utils {
	/** assets 中的 SDK 配置文件 */
	public static String configFileName = "ulsdk_config.json";
	/**
	 * Must be loaded before LogoActivity.onCreate, which reads sdkId, sdkJavaName and cop.url from
	 * it.
	 */
	public static JsonObject sConfigJsonObject = null;
	public static Activity sActivity = null;
	/** 运营商 SDK 与第三方 SDK */
	public static CommonBaseSdk sBaseSDK = null;
	public static CommonBaseSdk sThirdSDK = null;
	public static String sdkJavaName = null;
	public static String sdkThirdName = null;
	public static String isCloseNet3 = "0";
	public static String isThirdPaySwitch = "0";
	public static boolean isThirdExit = false;
	public static boolean isThirdPay = false;
	/** 当前支付的订单 */
	public static JsonValue payData = null;

	// Lua 调 Java 的命令字
	public static final String Java_Cmd_OpenPay = "openPay";
	// Java 调 Lua 的命令字
	public static final String Lua_Cmd_PayResult = "payResult";
	public static final String Lua_Cmd_GameExit = "gameExit";
	public static final String Lua_Cmd_ResumeSound = "resumeSound";
	public static final String Lua_Cmd_ResultChannelInfo = "resultChannelInfo";
	public static final String Lua_Cmd_CopConfig = "copConfig";
	public static final String Lua_Cmd_Reissue = "reissue";

	/**
	 * Any exception, such as a missing key, a null object or a non-numeric value, gives rel
	 * instead.
	 */
	public static int GetJsonValInt(JsonObject jsonObject, String strVal, int rel) {
		try {
			return jsonObject.get(strVal).asInt();
		} catch (Exception ex) {
			return rel;
		}
	}

	public static String GetJsonVal2Str(JsonObject jsonObject, String strVal, String rel) {
		try {
			JsonValue v = jsonObject.get(strVal);
			// Strings come back without their quotes and other values as json text, e.g. 1 gives
			// "1" and true gives "true".
			return v.isString() ? v.asString() : v.toString();
		} catch (Exception ex) {
			return rel;
		}
	}

	/**
	 * Lua 调 Java 的入口：cmd 为命令字，parms 为其 json 文本
	 */
	public static String LuaCallJava(String cmd, String parms) {
		CommonLog.d("commonBaseSdk", "LuaCallJava " + cmd + " " + parms);
		JsonValue value = JsonValue.readFrom(parms);
		if (Java_Cmd_OpenPay.equals(cmd)) {
			// Stored before the check below, so payData holds the order even when VerifyPayStatus
			// rejects it.
			payData = value;
		}
		// A rejected command returns "" and runs nothing.
		if (!VerifyPayStatus.VerifyStatus(cmd, value)) {
			return "";
		}
		if (Java_Cmd_OpenPay.equals(cmd)) {
			CommonChannel.payStrategy(value);
			return "OK";
		}
		Class<?>[] types = new Class<?>[]{JsonValue.class};
		Object ret = null;
		boolean found = false;
		// The classes are searched in this order, and the first with a public method named cmd
		// taking one JsonValue wins; getMethod also sees inherited public methods.
		for (Class<?> cls : new Class<?>[]{CommonFuncs.class, CommonUlWebView.class, CommonChannel.class}) {
			try {
				cls.getMethod(cmd, types);
				// The receiver is null, so only a static method can run; an instance method
				// throws, and executeMethod logs that and returns null.
				ret = executeMethod(cls, null, cmd, types, new Object[]{value});
				found = true;
				break;
			} catch (NoSuchMethodException e) {
			}
		}
		if (!found) {
			// Falls back to the instance hooks of the SDK created from sdkJavaName; if nothing
			// matches there either, executeMethod logs and returns null.
			ret = executeMethod(sBaseSDK.getClass(), sBaseSDK, cmd, types, new Object[]{value});
		}
		// A null result, which includes a void method, becomes ""; a handler returning Boolean
		// true gives "true".
		return ret == null ? "" : ret.toString();
	}

	/**
	 * Java 调 Lua
	 */
	public static void JsonRpcCall(String cmd, JsonObject parms) {
		// VerifyPayStatus sees every outgoing command, such as payResult, before Lua does.
		VerifyPayStatus.RefreshStatus(cmd, parms);
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(cmd, parms.toString());
	}

	/**
	 * 反射调用，找不到方法或调用出错时记日志并返回 null
	 */
	public static Object executeMethod(Class<?> cls, Object receiver, String name, Class<?>[] types, Object[] args) {
		try {
			return cls.getMethod(name, types).invoke(receiver, args);
		} catch (Exception e) {
			// For a reflective call the cause is the exception the target itself threw, so that is
			// logged in place of the wrapper.
			CommonLog.e("commonBaseSdk", "executeMethod " + name + " is error " + (e.getCause() != null ? e.getCause() : e));
			return null;
		}
	}

	public static void openThirdPay(JsonValue orderParms) {
		CommonBaseThirdSdk.openThirdPay(orderParms);
	}

	/** 运营商支付失败后是否打开第三方支付 */
	public static String isNet3FailPay() {
		return getCopSwitch("isNet3FailPay");
	}

	/** 运营商支付取消后是否打开第三方支付 */
	public static String isNet3CancelPay() {
		return getCopSwitch("isNet3CancelPay");
	}

	private static String getCopSwitch(String key) {
		try {
			// Parses configInfo on each call, so an empty or malformed text or a missing key gives
			// "0", and a number such as 1 gives "1".
			return GetJsonVal2Str(JsonObject.readFrom(CommonTool.configInfo), key, "0");
		} catch (Exception e) {
			return "0";
		}
	}

	public static void onDestroy() {
		// Needs sBaseSDK to be set, which LogoActivity.onCreate does when sdkJavaName names a
		// loadable class.
		sBaseSDK.onMDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * These default hooks return empty results or do nothing until a subclass overrides them;
	 * LuaCallJava reaches them by name when no static handler matches.
	 */
	public String SetCharInfo(JsonValue parms) {
		return "";
	}

	public void SDKInit(String parms) {
	}

	public void onMDestroy() {
	}

	/** 渠道信息，由各渠道填写 */
	public JsonObject ResultChannelInfo() {
		return new JsonObject();
	}

	public String OpenMemberCenter(JsonValue parms) {
		return "";
	}

	public String ExitGame(JsonValue parms) {
		return "";
	}
}
