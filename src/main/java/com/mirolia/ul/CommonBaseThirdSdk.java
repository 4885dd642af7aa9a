/*
 * Forwards game-side requests to an optional third-party channel SDK. getChannelClass must run
 * first: it reads the channel class name from the shared config, instantiates it into sThirdSDK,
 * and reads the isCloseNet3 switch. initThird then builds a second instance, thirdObject, which
 * later calls go to. Lifecycle, exit and pay methods pass a method name to
 * CommonBaseSdk.executeMethod together with sThirdSDK's class and thirdObject, and do nothing
 * while sThirdSDK is null. showPayResult and showGameResult carry results back.
 */
package com.mirolia.ul;

import android.content.Intent;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class CommonBaseThirdSdk extends CommonBaseSdk {

    /**
     * Set only by initThird and left null if that construction fails.
     */
    private static Object thirdObject = null;  // 初始化三方对象 instance


    public static void getChannelClass() {
        // Without a channel object, object is null and GetJsonVal returns null, so sdkThirdName
        // keeps its previous value.
        JsonObject object = GetJsonValObject(sConfigJsonObject, "channel", null);
        String name = GetJsonVal(object, "channelclassname", null);
        if (name != null) {
            // A config name "FooSdk" becomes "com.mirolia.ul.FooSdk".
            sdkThirdName= "com.mirolia.ul." + name;
        }

        Class<?> clsthird = null;
        try {
            if (sdkThirdName != null && !sdkThirdName.isEmpty())
            {
                clsthird = Class.forName(sdkThirdName);
            }
        } catch (Exception e) {
            // 发生异常说明沒有这个类
            CommonLog.e("commonBaseSdk", "sdkJavaName is error "+e.getMessage());
        }

        if (clsthird != null) {

            try {
                // The class must extend CommonBaseSdk and have an accessible no-argument
                // constructor.
                sThirdSDK = (CommonBaseSdk)clsthird.newInstance();
                CommonLog.d("commonBaseSdk", "sBaseSDK is not null!");
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // 是否关闭第三方 SDK
        isCloseNet3 = GetJsonVal(JsonObject.readFrom(CommonTool.configInfo),"isCloseNet3","0");
    }
    //---------------------------------- 接口
    public static void initThird() {
        // Builds a separate instance from sdkThirdName instead of reusing sThirdSDK; failures are
        // ignored and leave thirdObject unchanged.
        try {
            thirdObject = Class.forName(sdkThirdName).getConstructor().newInstance();
        } catch (Exception e) {

        }
        if(sThirdSDK != null) {
            pushMsgToChannel(null, "thirdInit");
        }
    }

    public static void selectPayType(JsonValue orderInfo) {
        // Uses the base SDK's V2_openPay only when a card type is set, the third-party SDK is not
        // closed, a base SDK exists, and no switch to third-party pay has occurred; otherwise it
        // sends V2_openPay to the third-party SDK.
        if(CommonTool.cardType != CommonTool.CardType_NO && "0".equals(isCloseNet3)
                && sBaseSDK != null && "0".equals(isThirdPaySwitch) ){

            CommonBaseSdk.executeMethod(CommonBaseSdk.sBaseSDK.getClass(), null, "V2_openPay", new Class[]{JsonValue.class}, new Object[]{orderInfo});

        }else {
            if(sThirdSDK != null) {
                Object objs[] = {orderInfo};
                pushMsgToChannel(objs, "V2_openPay");
            }
        }
    }

    public static void thirdGameExit(JsonValue orderInfo) {
        if(sThirdSDK != null){
            pushMsgToChannel(null, "gameExit");
        }
    }

    public static void showGameResult(int code) {

        // Code 1 calls showCmgcExit(false); every other code calls showUlExit.
        if( code == 1 ){
            CommonChannel.showCmgcExit(false);
        }else{
            CommonChannel.showUlExit();
        }

    }

    public static void showPayResult(JsonValue payData, int code) {
        String msg = "";
        // Code 1 means success and 0 cancelled; -1 and every other value mean failure.
        switch (code) {
            case 1://支付成功
                msg = "支付成功";
                break;
            case -1://支付失败
                msg = "支付失败";
                break;
            case 0://支付取消
                msg = "支付取消";
                break;
            default:
                msg = "支付失败";
                break;
        }

        JsonObject jsonParms = new JsonObject();
        jsonParms.add("code", code);
        jsonParms.add("msg", msg);
        // payData must hold a JSON object, since asObject is called on it.
        jsonParms.add("payData", payData.asObject());

        CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_PayResult, jsonParms);

    }

    public static void onPause() {
        if(sThirdSDK != null){
            pushMsgToChannel(null, "onPause");
        }
    }
    public static void onResume() {
        if(sThirdSDK != null){
            pushMsgToChannel(null, "onResume");
        }
    }
    public static void onDestroy() {
        if(sThirdSDK != null){
            pushMsgToChannel(null, "onDestroy");
        }
    }
    public static void onRestart() {
        if(sThirdSDK != null){
            pushMsgToChannel(null, "onRestart");
        }
    }
    public static void onStop() {
        if(sThirdSDK != null){
            pushMsgToChannel(null, "onStop");
        }
    }
    /**
     * onNewIntent and onActivityResult call executeMethod directly because their arguments are not
     * a single JsonValue; the parameter-type arrays name Intent and primitive int.
     */
    public static void onNewIntent(Intent inten) {
        if(sThirdSDK != null){
            Object[] objs = {inten};
            CommonBaseSdk.executeMethod(CommonBaseSdk.sThirdSDK.getClass(), thirdObject, "onNewIntent", new Class[]{Intent.class}, objs);
        }
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(sThirdSDK != null){
            Object[] objs = {requestCode, resultCode, data};
            CommonBaseSdk.executeMethod(CommonBaseSdk.sThirdSDK.getClass(), thirdObject, "onActivityResult", new Class[]{int.class, int.class, Intent.class}, objs);
        }
    }

    /**
     * With null objs it passes null types and arguments, for a method without parameters.
     * Otherwise it declares exactly one JsonValue parameter, so callers pass a one-element array.
     * sThirdSDK must be non-null.
     */
    private static void pushMsgToChannel(Object objs[], String methodName) {
        if(objs == null) {
            CommonBaseSdk.executeMethod(CommonBaseSdk.sThirdSDK.getClass(), thirdObject, methodName, null, null);
        }else {
            CommonBaseSdk.executeMethod(CommonBaseSdk.sThirdSDK.getClass(), thirdObject, methodName, new Class[]{JsonValue.class},objs);
        }

    }

    public static void openThirdPay(JsonValue orderParms) {
        // The failure toast appears every time, before any forwarding.
        CommonTool.showToast("支付失败","请选择其他支付方式");
        if( CommonBaseSdk.sThirdSDK != null ) {
            // Setting "1" makes later selectPayType calls route to the third-party SDK instead of
            // the base SDK.
            isThirdPaySwitch = "1";
            pushMsgToChannel(new Object[]{orderParms}, "openPay");
        }else {
            isThirdPaySwitch = "0";
        }
    }

}
