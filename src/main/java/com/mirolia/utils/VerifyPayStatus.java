/*
 * Guards payment requests with a per-device daily spending cap and a click cooldown. Each day's
 * running total lives in the JSON row that UlPayMentDbHelper stores under an id built from the
 * device UUID. VerifyStatus checks an open-pay command through isCanPay. isCanPay starts the
 * cooldown, calls initDB to refresh the date, switches and cap, and then compares today's total
 * plus the price with the cap. RefreshStatus adds the price only when a pay result reports code 1.
 * All state is static, and the database methods read the helper that initDB creates, so initDB has
 * to run first.
 */
package com.mirolia.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.mirolia.ul.CommonBaseSdk;
import com.mirolia.ul.CommonTool;
import com.mirolia.ul.LogoActivity;
import com.mirolia.ul.getPayInfo;
import com.mirolia.utils.timer.schedule.Job;
import com.mirolia.utils.timer.schedule.ScheduledManager;
import com.mirolia.utils.timer.trigger.SimpleTrigger;
import com.mirolia.utils.timer.trigger.Trigger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VerifyPayStatus extends CommonBaseSdk {

    /**
     * Cap on the sum of prices for one day, in the units getPrice returns; getCopOverNum replaces
     * it with DaySumLimited from the configs.
     */
    private static int overNum = 20000000; // 默认每日支付限额
    /**
     * Key of today's total inside payData. It is set only in initDB, so totals move to a new key
     * only when initDB runs again on a later day.
     */
    private static String nowDate = ""; // 当前日期
    private static UlPayMentDbHelper _thisDBHelper  =  null; // 数据库帮助类
    private static String UUID = ""; // 当前用户识别id
    private static boolean isPaying = false; // 用来判断当前是否处于支付状态中,冷却时间内无法再次支付

    private static boolean isCloseSumLimited = false; // 是否关闭日限额
    private static boolean isClosePayCoolDown = false;//是否关闭支付冷却时间限制
    // 用于记算cooldownTime

    private static long lastClickTimeStamp = 0; // 上次点击的时间戳,冷却计时计算依据

    /**
     * Milliseconds; isCanPay raises any value below 2000 to 10000 before using it.
     */
    private static int payCooldownTime = 10000; // 10秒



    /**
     * 获取数据库帮助类对象
     */

    public static void initDB(Context ctx) {

        // Builds the row id as "SDK-" plus the device UUID and stamps nowDate as yyyy-MM-dd. It
        // creates the helper on the first call and inserts payData {today: 0} when the id has no
        // row, then loads limits. isCanPay calls this on every attempt outside cooldown, which
        // keeps nowDate current.
        UUID = "SDK-"+CommonTool.getUUID(ctx); //获取设备UUID
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            nowDate = sdf.format(new Date());//格式化后日期和时间
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (_thisDBHelper == null){
            _thisDBHelper  = new UlPayMentDbHelper(ctx);
        }
        if(_thisDBHelper.query(UUID) == null){
            Log.d("VerifyPayStatus","user not found. start init!");
            JsonObject userJson  = new JsonObject();
            JsonObject userPayJson  = new JsonObject();
            userPayJson.set(nowDate,0);
            userJson.set("payData",userPayJson);
            _thisDBHelper.insert(UUID, userJson);
        }
        getCopOverNum();
    }

    /**
     * 初始化
     */
    private static void  getCopOverNum(){
        // The stored switches are loaded first and passed as the defaults for the config lookups.
        // payCooldownTime falls back to 10000, not to its previous value. If the config text does
        // not parse, the catch skips the switches and the cooldown. The cap is read from
        // sConfigJsonObject and then from the config text, with the first result as the default.
        JsonObject copConf = null;
        try {
            copConf = JsonObject.readFrom(CommonTool.configInfo);
            getDefaultIsCloseSumlimit();
            isCloseSumLimited = GetJsonValBoolean(copConf,"isCloseSumLimited",isCloseSumLimited);
            Log.d("VerifyPayStatus","copConf is : "+copConf.toString());

            // 支付冷却时间
            payCooldownTime = GetJsonValInt(copConf,"payCooldownTime",10000);

            isClosePayCoolDown=GetJsonValBoolean(copConf,"isClosePayCoolDown",isClosePayCoolDown);
            Log.d("VerifyPayStatus","isCLoseSumLimited is :"+isCloseSumLimited);
            Log.d("VerifyPayStatus","isClosePayCoolDown is :"+isClosePayCoolDown );
        }catch (Exception e){
            Log.d("VerifyPayStatus","getCopOverNum get err"+e.toString());
        }
        overNum  = CommonBaseSdk.GetJsonValInt(CommonBaseSdk.sConfigJsonObject, "DaySumLimited", overNum);
        overNum = GetJsonValInt(copConf,"DaySumLimited",overNum);
        Log.d("VerifyPayStatus","DaySumLimited is :"+overNum);

        Cursor tempCur = _thisDBHelper.query(UUID);
        if(tempCur != null){
            JsonObject userJson = null;
                try {
                    userJson  =  JsonObject.readFrom(tempCur.getString(2));
                }catch (Exception e){
                    Log.d("VerifyPayStatus","isPayOverflow catch err!"+e.toString());
                }
            JsonObject payData  =  GetJsonValObject(userJson,"payData",null);
            payData.set("isCloseSumLimited",isCloseSumLimited);
            payData.set("isClosePayCoolDown",isClosePayCoolDown);

            userJson.set("payData",payData);
            _thisDBHelper.update(UUID,userJson,new String[] { "Uid" }, new String[] {UUID});
        }else {
            JsonObject userJson  = new JsonObject();
            JsonObject payData = new JsonObject();

            payData.set("isCloseSumLimited",isCloseSumLimited);
            payData.set("isClosePayCoolDown",isClosePayCoolDown);
            payData.set(nowDate,0);
            userJson.set("payData",payData);
            _thisDBHelper.insert(UUID, userJson);
        }

    }

    /**
     * Loads both switches from the stored payData, treating absence as false, and sets both to
     * false when the id has no row.
     */
    public static void getDefaultIsCloseSumlimit()
    {
        Cursor tempCur = _thisDBHelper.query(UUID);
        if(tempCur != null){
            JsonObject userJson = null;
            try {
                userJson  =  JsonObject.readFrom(tempCur.getString(2));
            }catch (Exception e){
                Log.d("VerifyPayStatus","isPayOverflow catch err!"+e.toString());
            }
            JsonObject payData  =  GetJsonValObject(userJson,"payData",null);
            isCloseSumLimited = GetJsonValBoolean(payData,"isCloseSumLimited",false);
            isClosePayCoolDown = GetJsonValBoolean(payData,"isClosePayCoolDown",false);
        }else {
            isCloseSumLimited = false;
            isClosePayCoolDown = false;
        }

    }

    /**
     *  检测是否超限额
     * @param goodsPrice 购买商品需要的金额
     * @return boolean 加上本次金额后是否未超出日限额
     */
    public  static boolean isNotPayOverflow( int goodsPrice) {

        // Reloads the sum-limit switch from the stored row; when it is on, the method returns true
        // without checking amounts. Otherwise the price is refused only if it pushes today's total
        // past the cap. With overNum 20000000 and 19999000 already spent, 1000 passes (exactly
        // 20000000) and 1001 fails. With no row, it creates one at 0 and returns true.
        boolean result = true;
        Cursor tempCur = _thisDBHelper.query(UUID);

        if(tempCur != null){
            JsonObject userJson = null;
            try {
                userJson  =  JsonObject.readFrom(tempCur.getString(2));
            }catch (Exception e){
                Log.d("VerifyPayStatus","isPayOverflow catch err!"+e.toString());
            }

            JsonObject payData  =  GetJsonValObject(userJson,"payData",null);

            int payNum = GetJsonValInt(payData,nowDate,0);

            isCloseSumLimited = GetJsonValBoolean(payData,"isCloseSumLimited",false);

            if(isCloseSumLimited){
                result = isCloseSumLimited;
            }else {
                if ((payNum + goodsPrice) > overNum){
                    result = false;
                }
            }

        }else {
            Log.d("VerifyPayStatus","isPayOverflow User has not been init!");
            Log.d("VerifyPayStatus","isPayOverflow set payNum:0");

            JsonObject userJson  = new JsonObject();
            JsonObject userPayJson  = new JsonObject();

            userPayJson.set(nowDate,0);
            userPayJson.set("isCloseSumLimited",isCloseSumLimited);
            userJson.set("payData",userPayJson);
            _thisDBHelper.insert(UUID, userJson);
        }
        return result;
    }

    /**
     * 重置该用户今日的支付金额
     */
    public static void resetDayNum(int payNum)
    {
        // Overwrites today's total with payNum instead of adding to it. When the id has no row, a
        // row at 0 is created, so payNum is not recorded.
        Cursor tempCur = _thisDBHelper.query(UUID);

        if(tempCur != null){
            JsonObject userJson = null;
            try {
                userJson  =  JsonObject.readFrom(tempCur.getString(2));
            }catch (Exception e){
                Log.d("VerifyPayStatus","resetDayNum catch err!"+e.toString());
            }
            JsonObject payData  =  GetJsonValObject(userJson,"payData",null);
            payData.set(nowDate,payNum);
            userJson.set("payData",payData);
            _thisDBHelper.update(UUID,userJson,new String[] { "Uid" }, new String[] {UUID});
        }else {
            JsonObject userJson  = new JsonObject();
            JsonObject userPayJson  = new JsonObject();
            userPayJson.set(nowDate,0);
            userJson.set("payData",userPayJson);
            _thisDBHelper.insert(UUID, userJson);
        }

    }

    /**
     *  更新用户今日的支付金额
     */
    public static void updatePayNum(int goodsPrice)
    {
        // Adds goodsPrice to today's total, which counts from 0 when today has no key yet. With no
        // row, a new row at 0 is written and this price is not counted.
        Cursor tempCur = _thisDBHelper.query(UUID);

        if(tempCur != null){
            JsonObject userJson = null;
            try {
                userJson  =  JsonObject.readFrom(tempCur.getString(2));
            }catch (Exception e){
                Log.d("VerifyPayStatus","isPayOverflow catch err!"+e.toString());
            }
            JsonObject payData  =  GetJsonValObject(userJson,"payData",null);
            int payNum = GetJsonValInt(payData,nowDate,0);

            payData.set(nowDate,payNum+goodsPrice);

            userJson.set("payData",payData);
            _thisDBHelper.update(UUID,userJson,new String[] { "Uid" }, new String[] {UUID});
            Log.d("VerifyPayStatus","updatePayNum payNumStart: "+payNum+" to pauNumEnd: "+(payNum+goodsPrice));

        }else {
            JsonObject userJson  = new JsonObject();
            JsonObject userPayJson  = new JsonObject();
            userPayJson.set(nowDate,0);
            userJson.set("payData",userPayJson);
            _thisDBHelper.insert(UUID, userJson);
        }
    }



    /**
     * 检测是否可支付(包含超金额判断)
     * @param goodsPrice 当前购物车商品总金额
     * @return 是否可以支付
     */
    public static boolean isCanPay(int goodsPrice) {
        boolean result= false;
        try {
            // During an active cooldown the request is refused and result stays false. Each
            // refused click cancels the pending "isPaying" trigger and schedules a new one 500 ms
            // out, so a burst of clicks yields one toast after the last.
            if(isPaying && !isClosePayCoolDown){

                ScheduledManager.getInstance().cancel("isPaying");
                Job cooldownToastJob = new Job() {
                    @Override
                    public void execute(Trigger timer) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                long nowTimeStamp = System.currentTimeMillis();
                                // Whole seconds left, truncated: a 10000 ms cooldown clicked 3500
                                // ms ago gives 6500/1000 = 6. Once the cooldown has passed, the
                                // value falls to 0 or below, and 1 is shown instead.
                                long theLeftTime = (payCooldownTime - (nowTimeStamp - lastClickTimeStamp))/1000;
                                if(theLeftTime <= 0){
                                    theLeftTime = 1;
                                }
                                Toast toast = Toast.makeText(sActivity, "支付请求过于频繁,请 "+theLeftTime+" 秒后再试!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.BOTTOM, 0, 0);
                                toast.show();
                            }
                        });
                        ScheduledManager.getInstance().cancel(timer.getName());
                    };
                };
                SimpleTrigger task = new SimpleTrigger("isPaying", new Date(System.currentTimeMillis()+500), cooldownToastJob);
                ScheduledManager.getInstance().schedule(task);


            }else{
                // Starts a new cooldown. With isClosePayCoolDown set, every request reaches here
                // and restarts it.
                isPaying = true;
                lastClickTimeStamp = System.currentTimeMillis();//记录当前时间戳
                // Values under 2000, such as 1500, become 10000, while 2000 and above stay. The
                // trigger is scheduled before initDB reloads payCooldownTime, so a changed config
                // value applies from the next cooldown.
                payCooldownTime = payCooldownTime >= 2000 ? payCooldownTime : 10000;
                Job cooldownEndJob = new Job() {
                    @Override
                    public void execute(Trigger timer) {
                        isPaying = false;
                        ScheduledManager.getInstance().cancel(timer.getName());
                    };
                };
                SimpleTrigger task = new SimpleTrigger("clickPayButton", new Date(System.currentTimeMillis()+payCooldownTime), cooldownEndJob);
                ScheduledManager.getInstance().schedule(task);

                // 判断当前账号是否存在与本地数据库
                initDB(CommonBaseSdk.sActivity);

                // Holds the value initDB just loaded; when it is set, the request passes with no
                // amount check.
                if(isCloseSumLimited){

                    Log.d("VerifyPayStatus","cop has close the sumLiminted!");
                    result = isCloseSumLimited;

                }else if (!isNotPayOverflow(goodsPrice)) {

                    // Over the cap: on the main thread, isCloseNet3 "0" becomes "1" and
                    // openThirdPay runs when sThirdSDK exists, along with the toast. The request
                    // is refused.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            if("0".equals(isCloseNet3)){
                                isCloseNet3 = "1";
                            }

                            if(sThirdSDK != null){
                                openThirdPay(payData);
                            }

                            Toast toast = Toast.makeText(sActivity, "您的支付金额已超过日限额,请明日再次购买!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.BOTTOM, 0, 0);
                            toast.show();
                        }
                    });

                    result = false;

                } else {
                    // Within the cap, an isCloseNet3 of "1" is switched back to "0" and this
                    // request is still refused. A later attempt then finds "0" and can pass.
                    if("1".equals(isCloseNet3)){
                        isCloseNet3 = "0";
                    }else{
                        result = true;
                    }
                }
            }


        } catch (Exception e) {
            // Any exception during the checks lets the payment proceed.
            result = true;
       }
        return result;
    }


    /**
     * 验证Info信息
     * @param cmd 调用命令字
     */
    public static boolean VerifyStatus(String cmd,JsonValue jsonValue) {

        // Only the open-pay command is checked; any other command returns true. The price comes
        // from getPrice for payInfo.payId (1 when absent) and must parse as an int. A lookup or
        // parse exception is only logged and leaves canPay true. A refusal is reported back
        // through callPayFail.
        boolean canPay = true;

        if (cmd.equals(Java_Cmd_OpenPay)){
            try {

                JsonObject payData = GetJsonValObject(jsonValue.asObject(), "payInfo", null);
                int payId_int = CommonBaseSdk.GetJsonValInt(payData, "payId", 1);
                String payId = String.valueOf(payId_int);

                String price = getPayInfo.getPrice(payId);

                if("".equals(CommonTool.configInfo)) {

                    LogoActivity.setdelayGetCop(0);

                }

                if(!isCanPay(Integer.valueOf(price))){
                    callPayFail(jsonValue);
                    canPay = false;
                }else{
                    Log.d("VerifyPayStatus", "you can buy this goods! price: " + price);
                }

            }catch (Exception e){

                Log.d("VerifyPayStatus","VerfyStatus catch err!"+e.toString());

            }
        }

        return canPay;
    }

    /**
     * 刷新Info信息
     * @param cmd 调用命令字
     */
    public static void RefreshStatus(String cmd,JsonValue jsonValue)
    {
        // Only a result with code 1 counts: its price, found through payData.payInfo.payId, is
        // added to today's total. Results with other codes leave the total unchanged here.
        if (cmd.equals(Lua_Cmd_PayResult)){

            try {

                JsonObject jsonObj = jsonValue.asObject();

                int code = GetJsonValInt(jsonObj, "code", 0);

                if (code == 1) {

                    JsonObject payData = GetJsonValObject(jsonObj, "payData", null);
                    payData = GetJsonValObject(payData, "payInfo", null);
                    int payId_int = CommonBaseSdk.GetJsonValInt(payData, "payId", 1);
                    String payId = String.valueOf(payId_int);
                    String price = getPayInfo.getPrice(payId);
                    VerifyPayStatus.updatePayNum(Integer.valueOf(price));

                    Log.d("VerifyPayStatus", "RefreshStatus. goods price is: " + price);
                }

            }catch (Exception e){

                Log.d("VerifyPayStatus","updatePayNum catch err!"+e.toString());

            }
        }
    }

    /**
     *  返回失败调用
     * @param jsonValue 原支付请求数据
     */
    private static void callPayFail(JsonValue jsonValue) {

        // Sends code 0, with the original request as payData, under the pay-result command. The
        // same message text goes out for both cooldown and over-cap refusals.
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("code",0);
        jsonParms.add("msg","重复点击支付按钮");
        jsonParms.add("payData",jsonValue);

        JsonRpcCall(Lua_Cmd_PayResult,jsonParms);

    }

}
