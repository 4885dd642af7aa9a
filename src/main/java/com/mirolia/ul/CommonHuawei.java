/*
 * Connects the app to Huawei HMS, signs the player in, takes payments and reports each outcome to
 * the script side through JsonRpcCall. There are two login modes: game login with a signature
 * check, or account sign-in. Every payment first writes its order number and pay data into a
 * numbered cache file on external storage (slots 1 to 9). readhuaweiFile walks these slots after
 * connecting, or after an unclear pay result, and queries each order's detail so a paid order can
 * be reissued. All state is static and shared: _json, requestId and orderRequest are set by one
 * step and read by the next, so createRequest must run after requestId is set and getOrder after
 * createRequest.
 */
package com.mirolia.ul;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.ultralisk.huawei.RSAUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommonHuawei extends  CommonBaseSdk {
    /**
     * Data of the payment being handled, set by openPay or loaded from a cache slot by
     * readhuaweiFile, and read by createPayReq, getOrder and the pay callback.
     */
    private static JsonObject _json;
    private static String buoy_secret;
    private static String privateKey;
    private static String price = "";
    private static String productName = "";
    private static String productDesc = "你值得拥有";
    /**
     * Order number of the payment in progress or of the cache slot being replayed; it is also the
     * key used to find and remove that slot.
     */
    private static String requestId="";
    private static String payId = "";
    private static String appId = "";
    /**
     * Last pay request, kept so that a successful game login can run it again through openPay.
     */
    private static JsonValue mjson = null;
    private static OrderRequest orderRequest=null;
    /**
     * Loops run while i < COUNT, so slot numbers go from 1 to 9.
     */
    private static final int COUNT =10;
    private static String path = "";
    /**
     * Name of the slot readhuaweiFile stopped at; createPayReq writes the next new order into this
     * slot.
     */
    private static String huaweiFileName = "";
    /**
     * Slot index found by removeCacheRequestId, 0 when the order is not cached.
     */
    private static int currCount=0;

    private static String payPrivateKey = "";
    private static String payPublicKey = "";

    /**
     * "1" selects game login and service catalog X6; any other value selects account sign-in and
     * X5.
     */
    private static String isGame = "";

    /**
     * Reads ids and keys from sConfigJsonObject, then initializes and connects HMS with sActivity,
     * so both must be set before this runs.
     */
    public static void initSdk ()
    {
        isGame = GetJsonVal(sConfigJsonObject, "huawei_isgame","1");
        sdkThirdName = "com.mirolia.ul.CommonHuawei";
        if("0".equals(isGame)){
            sdkJavaName = "com.mirolia.ul.CommonHuawei";
        }
        
        sdkThirdName = "com.mirolia.ul.CommonHuawei";
        appId = GetJsonVal(sConfigJsonObject, "huawei_appid","YOUR_HUAWEI_APP_ID");
        privateKey = GetJsonVal(sConfigJsonObject, "huawei_privatekey","");
        buoy_secret = GetJsonVal(sConfigJsonObject, "huawei_buoysecret","");
        payPrivateKey = GetJsonVal(sConfigJsonObject, "huawei_payprivatekey","");
        payPublicKey = GetJsonVal(sConfigJsonObject, "huawei_paypublickey","");
          payId = GetJsonVal(sConfigJsonObject, "huawei_payid","YOUR_HUAWEI_PAY_ID");
        HMSAgent.init(sActivity);
        HMSAgent.connect(sActivity, new ConnectHandler(){
            @Override
            public void onConnect(int rst) {
                Log.e("huawei", rst + "");
                // On a nonzero result nothing more happens, isLogin stays false, and the next
                // openPay starts the login again.
                if(rst == 0) {
                    HMSAgent.checkUpdate(sActivity);
                    // Cached orders are queried before login, so reissues can be reported as soon
                    // as the connection is up.
                    readhuaweiFile();
                    if("1".equals(isGame)){
                        gameLogin();
                    }
                    else{
                        onLogin(true);
                    }
                }
            }
        });
    }
    
    @Override
    public JsonObject ResultChannelInfo(){
        JsonObject jsonParms = super.ResultChannelInfo();
        jsonParms.add("chn", "huawei");
        CommonLog.d("commonSdk", "ResultChannelInfo----->"+jsonParms.toString());
        CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_ResultChannelInfo, jsonParms);
        return null;
    }
    /**
     * Scans slots in order and stops at the first missing file, which it creates so createPayReq
     * has a free slot. Each existing slot holds "requestId_json"; the id and data are loaded and
     * the order is queried. Example: slots 1 and 2 hold orders and slot 3 is missing, so orders 1
     * and 2 are queried and slot 3 is created. An empty id also stops the scan, leaving that
     * emptied slot as the next write target.
     */
    public static void  readhuaweiFile () {
        for(int i=1;i<COUNT;i++)
        {
            huaweiFileName = appId+"huawei_"+i+"_requestId.txt";
            path = Environment.getExternalStorageDirectory()+"/" + sActivity.getPackageName() + "/"+appId+"huawei_"+i+"_requestId.txt";
            if (CommonTool.isFileExist(path)==false)
            {
                CommonTool.createFile(path);
                return;
            }
            else
            {
                StringBuffer fileContent = CommonTool.readFile(huaweiFileName);
                String[] cfArr = fileContent.toString().split("_");
                Log.e("huawei",huaweiFileName+"<=>"+cfArr[0]);
                requestId=cfArr[0];
                if("".equals(requestId))
                {
                    return;
                }
                _json = JsonObject.readFrom(cfArr[1]);
                Log.e("huawei",requestId+","+cfArr[1]);
                createRequest();
                // getOrder captures _json and requestId at the time of the call, so the next pass
                // of the loop can overwrite them before the query answers.
                getOrder ();
            }
        }
    }
    /**
     * Keeps slots packed from 1 by copying each later slot one step down after the settled order's
     * slot. Example: the order is in slot 2 and slots 1 to 4 exist. Slot 2 gets slot 3, slot 3
     * gets slot 4, and then slot 5 is missing, so slot 4 is emptied. The rescan then picks the
     * free slot again.
     */
    private static void removeCacheRequestId(String cacheRequestId){
        Log.e("huawei", "11111111111111111111111");
        currCount = getCacheIndex(cacheRequestId);
        // The order is not cached, for example because it was already removed by another callback,
        // so nothing is moved.
        if(currCount==0)
        {
            return;
        }
        if(currCount!=9)
        {
            for (int i=currCount+1;i<=COUNT;i++)
            {

                String nextfileName = appId+"huawei_"+i+"_requestId.txt";
                String nextfilepath = Environment.getExternalStorageDirectory()+"/" + sActivity.getPackageName() + "/"+appId+"huawei_"+i+"_requestId.txt";
                String fileName = appId+"huawei_"+(i-1)+"_requestId.txt";
                String filepath = Environment.getExternalStorageDirectory()+"/" + sActivity.getPackageName() + "/"+appId+"huawei_"+(i-1)+"_requestId.txt";
                Log.e("huawei", "现在检测"+fileName+":"+nextfileName);
                if (CommonTool.isFileExist(filepath)==false || CommonTool.isFileExist(nextfilepath)==false)
                {
                    CommonTool.writeFile(fileName,"");
                    readhuaweiFile();
                    return;
                }
                else
                {
                    CommonTool.writeFile(fileName,CommonTool.readFile(nextfileName).toString());
                    Log.e("huawei", fileName+":"+CommonTool.readFile(fileName).toString()+":"+CommonTool.readFile(nextfileName).toString());
                }
            }
        }
        else{
            // Slot 9 has no later slot to copy, so it is simply emptied.
            CommonTool.writeFile(appId+"huawei_9_requestId.txt","");
        }
    }
    // 订单在缓存中的位置，不在缓存中为 0
    private static int getCacheIndex(String cacheRequestId){
        for(int i=1;i<COUNT;i++)
        {
            // Matching on the id plus "_" keeps id "12" from matching a slot that holds "123_...".
            if(CommonTool.readFile(appId+"huawei_"+i+"_requestId.txt").toString().startsWith(cacheRequestId+"_"))
            {
                return i;
            }
        }
        return 0;
    }
    /**
     * Signs the UTF-8 bytes with SHA256withRSA using buoy_secret as the key; returns null if
     * signing throws.
     */
    private static String createGameSign(String signData) {
        String sign = null;
        try {
            sign = RSAUtil.sha256WithRsa(signData.getBytes("UTF-8"), CommonHuawei.buoy_secret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
    /**
     * Set to true only by a successful account sign-in or a verified game login; openPay tests it
     * before paying.
     */
    private static boolean isLogin = false;
    private static  void onLogin(final boolean forceLogin) {

        // Posted to the main looper because sign-in shows UI; forceLogin is passed straight to
        // signIn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 显示登录界面
                HMSAgent.Hwid.signIn(forceLogin, new SignInHandler() {
                    @Override
                    public void onResult(int rtnCode, SignInHuaweiId signInResult) {
                        // 只有成功才允许调用支付接口
                        if (rtnCode == 0 && signInResult != null) {
                            isLogin = true;
                        } else {
                            Log.e("huawei","应用登录失败"+rtnCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. Only a result code of 0, with a user whose getIsAuth is 1, leads to
     * the signature check of the login. After a passed check, isLogin is set and any saved pay
     * request is replayed. onChange restarts the whole login.
     */
    private static void gameLogin(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HMSAgent.Game.login(new LoginHandler(){
                    @Override
                    public void onResult(int retCode, GameUserData userInfo) {
                        if(retCode == 0 && null != userInfo) {
                            if (userInfo.getIsAuth() == 1) {
                                // 华为账号已登录
                                GameLoginSignUtil.checkLoginSign(appId, payId, privateKey,buoy_secret,
                                        userInfo, new ICheckLoginSignHandler() {
                                            @Override
                                            public void onCheckResult(String code,String resultDesc,boolean isCheckSuccess) {
                                                if (!isCheckSuccess) {
                                                    Log.e("huawei","游戏登录验签失败"+code+","+resultDesc);
                                                    return;
                                                }
                                                isLogin= true;
                                                // mjson also holds the request that started this
                                                // login, so that payment is retried here, even
                                                // though openPay already reported -1 for it.
                                                if(mjson!=null){
                                                    openPay(mjson);
                                                }

                                                String needSign = code + resultDesc +isCheckSuccess;
                                                String serverSign = createGameSign(needSign);
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onChange() {
                        gameLogin();
                    }
                },1);
            }
        });
    }

    /**
     * If not logged in, it starts the login and reports code -1 at once. Otherwise createPayReq
     * caches the order and the payment starts. Result code 0 with a valid public-key signature
     * reports code 1 and removes the cache slot. A bad signature, or codes -1005, 30002 or 30005,
     * keeps the slot and rescans so getOrder decides. Any other code reports -1 and removes the
     * slot. Always returns "".
     */
    public static String openPay (JsonValue json)
    {
        mjson=json;
        _json = json.asObject();
        try {
            if(!isLogin){
                HMSAgent.checkUpdate(sActivity);
                if("1".equals(isGame)){
                    gameLogin();
                }
                else{
                    onLogin(true);
                }
                JsonObject jsonParms = new JsonObject();
                jsonParms.add("code", -1);
                jsonParms.add("msg", "未登录，无法支付");
                jsonParms.add("payData",_json);
                CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_PayResult, jsonParms);
                // 已经登陆成功，可直接支付
            }
            else {
                HMSAgent.Pay.pay(createPayReq(), new PayHandler() {
                    @Override
                    public void onResult(int retCode, PayResultInfo payInfo) {
                        JsonObject jsonParms = new JsonObject();
                        if (retCode == 0 && payInfo != null) {
                            //验证签名(公钥)成功，进行发货等操作
                            boolean checkRst = PaySignUtil.checkSign(payInfo, payPublicKey);
                            if (checkRst) {
                                // 支付成功，处理发货逻辑
                                jsonParms.add("code", 1);
                                jsonParms.add("msg", "支付成功");
                                jsonParms.add("payData",_json);
                                Log.e("huawei", "支付成功");
                                removeCacheRequestId(requestId);

                            } else {
                                Log.e("huawei", "支付签名失败1，需要查询订单");
                                readhuaweiFile();
                                Log.e("huawei", "错误码" + retCode);
                            }
                        } else if(retCode == -1005 || retCode == 30002 || retCode == 30005 ){
                            Log.e("huawei", "错误码"+retCode);
                            Log.e("huawei", "支付签名失败2，需要查询订单");
                            readhuaweiFile();

                        }else {
                            jsonParms.add("code", -1);
                            jsonParms.add("msg", "支付失败");
                            jsonParms.add("payData",_json);
                            Log.e("huawei", "错误码"+retCode);
                            removeCacheRequestId(requestId);
                        }
                        Log.e("huawei","有回调");

                        // In the two rescan branches jsonParms is still empty when it is sent, so
                        // that PayResult carries no code.
                        CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_PayResult, jsonParms);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception raised while starting the payment, such as a missing payInfo or a
            // price that is not numeric, is reported through showPayResult with -1.
            CommonBaseThirdSdk.showPayResult(_json, -1);
        }
        return "";
    }
    /**
     * Queries the order built by createRequest and reports the outcome as Lua_Cmd_Reissue. The
     * copies taken below fix which order the callback talks about.
     */
    private static void getOrder () {
        final JsonObject payData = _json;
        final String cacheRequestId = requestId;

        HMSAgent.Pay.getOrderDetail(orderRequest, new GetOrderHandler() {
            @Override
            public void onResult(int retCode, OrderResult checkPayResult) {
                Log.e("huawei", "查询错误码" + retCode);
                Log.e("huawei", "查询订单信息码" + (checkPayResult != null ? String.valueOf(checkPayResult.getReturnCode()) : "null"));
                // Drops the answer if the order has left the cache meanwhile, for example because
                // the pay callback already settled it.
                if (getCacheIndex(cacheRequestId) == 0) {
                    return;
                }
                JsonObject jsonParms = new JsonObject();
                // The query result is only acted on when its own return code equals retCode;
                // otherwise nothing is reported and the slot stays cached.
                if (checkPayResult != null && checkPayResult.getReturnCode() == retCode) {
                    if (retCode == 0) {
                        //验证签名(公钥)成功，进行发货等操作
                        boolean checkRst = PaySignUtil.checkSign(checkPayResult, payPublicKey);
                        if (checkRst) {
                            // 支付成功，请处理发货流程
                            jsonParms.add("code", 1);
                            jsonParms.add("msg", "补发成功");
                            jsonParms.add("payData",payData);
                            Log.e("huawei", "补发成功");
                        } else {
                            // 订单未支付成功
                            jsonParms.add("code", -1);
                            jsonParms.add("msg", "补发失败");
                            jsonParms.add("payData",payData);
                            Log.e("huawei", "补发失败");
                        }
                        removeCacheRequestId(cacheRequestId);

                    } else if(retCode == 30012 || retCode == 30013 || retCode == 30002 ){
                        jsonParms.add("code", -1);
                        jsonParms.add("msg", "补发失败");
                        jsonParms.add("payData",payData);
                        Log.e("huawei", "补发失败，未处理完，需要重新查询");

                    } else if(retCode == 30005){
                        jsonParms.add("code", -1);
                        jsonParms.add("msg", "补发失败");
                        jsonParms.add("payData",payData);
                        Log.e("huawei", "补发失败，网络失败，需要重新查询");

                    }else {
                        // jsonParms stays empty here, so the Reissue call below carries no code
                        // for this case.
                        Log.e("huawei", "补发失败，不需要再查询");
                        removeCacheRequestId(cacheRequestId);

                    }
                    CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_Reissue, jsonParms);
                }
            }
        });

    }

    /**
     * Looks up price and product name for payInfo.payId (default 1) under "huawei_pay_code" and
     * turns the price from fen into yuan. Example: "600" becomes 6.0, then "6.00". A value of 0 or
     * less is sent as "0.10". It then makes a new order number, builds the query request and
     * caches the order before paying.
     */
    private static PayReq createPayReq() {
        PayReq payReq = new PayReq();

        JsonObject payInfo = _json.get("payInfo").asObject();
        int payId_int = GetJsonValInt(payInfo, "payId", 1);
        requestId = getPayInfo.createOrderNo();
        String payId_Str = String.valueOf(payId_int);
        price = getPayInfo.getPrice(payId_Str,"huawei_pay_code");

        String proName = getPayInfo.getproName(payId_Str,"huawei_pay_code");
        // Integer.parseInt throws on a price that is not numeric; openPay catches that exception.
        double priceYuan = Integer.parseInt(price);
        priceYuan = priceYuan/100;
        if(priceYuan<=0){
            price="0.10";
        }else{
            DecimalFormat df = new DecimalFormat("######0.00");
            price = df.format(priceYuan);
        }
        createRequest ();
        // Writes the order before the payment starts, so it can still be queried if the pay result
        // never arrives.
        CommonTool.writeFile(huaweiFileName,requestId+"_"+_json.toString());
        Log.e("huawei", huaweiFileName+"_"+requestId+"_"+_json.toString());
        payReq.productName = proName;
        payReq.productDesc = "哎哟不错哦";
        payReq.merchantId = payId;
        payReq.applicationID = appId;
        payReq.amount = price;
        payReq.requestId = requestId;
        payReq.country = "CN";
        payReq.currency = "CNY";
        payReq.sdkChannel = 1;
        payReq.urlVer = "2";
        payReq.merchantName = "示例游戏公司";
        if("1".equals(isGame)){
            payReq.serviceCatalog = "X6";
        }
        else{
            payReq.serviceCatalog = "X5";
        }
        payReq.extReserved = "这是测试支付的功能";
        // The signature covers the fields set above, so it must be computed last; changing a field
        // after this leaves the sign stale.
        payReq.sign = PaySignUtil.calculateSignString(payReq, payPrivateKey);
        return payReq;
    }
    /**
     * Builds the signed order query for the current requestId, stamped with the current time in
     * milliseconds; getOrder sends whatever this last built.
     */
    private static void createRequest () {
        orderRequest = new OrderRequest();
        orderRequest.setRequestId(requestId);
        orderRequest.setTime(String.valueOf(System.currentTimeMillis()));
        orderRequest.setKeyType("1");
        orderRequest.setMerchantId(payId);
        orderRequest.sign = PaySignUtil.calculateSignString(orderRequest,payPrivateKey);

    }

    /**
     * Joins the entries sorted by key as key=value pairs with "&", skipping "sign" and null
     * values. Example: {b=2, a=1, sign=x} becomes "a=1&b=2".
     */
    private static String getSignData(Map<String, String> params) {

        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // 对key键值按字典升序排序
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if ("sign".equals(key)) {
                continue;
            }
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            content.append((i == 0 ? "" : "&") + key + "=" + value);

        }
        return content.toString();
    }

    /**
     * The game float window is shown on resume and hidden on pause to follow the activity's
     * visibility.
     */
    public static void onResume() {
        HMSAgent.Game.showFloatWindow(sActivity);
    }

    public static void onPause() {

        // 隐藏游戏浮标
        HMSAgent.Game.hideFloatWindow(sActivity);
    }

    /**
     * Releases HMSAgent; no HMS call below this class should run after this.
     */
    public static void onDestroy() {
        HMSAgent.destroy();
    }

}
