/*
 * Static helpers for the plugin. They check whether a named process or one of three fixed services
 * is running, fetch a URL's body as a string, and read typed values from minimal-json objects with
 * a caller-supplied fallback. They also check Wi-Fi and general connectivity and whether an app
 * with a given label and version is installed. The methods share no state and can be called in any
 * order; the Context is used only to reach system services.
 */
package com.mirolia.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class Utils {
    /**
     * Scans every running app process and matches processName exactly; the loop does not stop at
     * the first match, but the result is the same.
     */
    public static boolean isProessRunning(Context context, String proessName){
        boolean isRunning = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info:lists){
            if (info.processName.equals(proessName)){
                isRunning =true;
            }
        }
        return isRunning;
    }

    /**
     * Builds a short name for each running service from its package name, a colon, and the last
     * dot-separated part of its class name, so class x.y.Zeus in package P gives "P:Zeus". It
     * stops at the first match against the three fixed names. Only the first 100 services reported
     * are examined.
     */
    public static boolean isHasUlservice(Context contextIn) {
        String TaskService = "com.ul.ulplugin:TaskService";
        String ZeusDeamon = "com.ul.ulplugin:ZeusDeamon";
        String Zeus = "com.ul.ulplugin:Zeus";
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) contextIn.getSystemService(Context.ACTIVITY_SERVICE);
        //判断服务 TaskService ZeusDeamon Zeus 是否存活
        List<ActivityManager.RunningServiceInfo> lists = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : lists){
            // split takes a regular expression, so the dot must be escaped; a class name with no
            // dot yields a one-element array whose last element is the whole name.
            String[] tmpArr = info.service.getClassName().split("\\.");
            String serviceName = info.service.getPackageName() + ":" + tmpArr[tmpArr.length - 1];
            if( serviceName.equals(TaskService) || serviceName.equals(ZeusDeamon) || serviceName.equals(Zeus) ) {
                Log.d("Utils","serviceName : " + serviceName);
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Returns the response body with lines joined and line breaks dropped. It returns the empty
     * string for a malformed URL; if reading fails partway, it returns whatever was read so far.
     */
    public static String sendGet(String url) {
        String result = "";
        URL realURL = null;
        try {
            realURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("url 格式错误");
            return result;
        }
        // 打开和URL之间的连接
        URLConnection conn = null;
        try {
            conn = realURL.openConnection();
            // 设置连接超时
            conn.setConnectTimeout(2000);
            // 设置读取超时
            conn.setReadTimeout(3000);
            int reCode = ((HttpURLConnection)conn).getResponseCode();
            Log.e("copLog", "http请求状态码：" + reCode);
            conn.connect();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("连接错误");
        }
        // 读取响应
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line;
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("读取数据错误");
        } finally {
            // Closed in finally so the stream is released on both success and read failure.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /*
    * 从json对象中获取JsonObject对象
    */
    public static JsonObject GetJsonValObject(JsonObject jsonObject, String rel, JsonObject defVal) {
        // Returns the value under rel as an object. It falls back to defVal when the key is
        // missing (get returns null and asObject throws on it) or when the value is not an object.
        JsonObject jsonRel = defVal;
        try {
            JsonValue v = jsonObject.get(rel);
            jsonRel = v.asObject();
        } catch (Exception ex) {

        }
        return jsonRel;
    }


    /**
     * Returns the string under strVal, or rel when jsonObject is null, the key is missing, or the
     * value is not a JSON string; a number such as 5 is not converted and also yields rel.
     */
    public static  String GetJsonVal(JsonObject jsonObject, String strVal, String rel) {
        String krel = rel;
        try {
            krel = jsonObject.get(strVal).asString();
        } catch (Exception ex) {
        }
        return krel;
    }

    /**
     * First reads a JSON string, so a quoted "true" parses. If that throws, for example on a bare
     * true, it parses the value's JSON text instead. parseBoolean ignores case and gives false for
     * any other text, so "yes" or 1 yields false. The default survives only when the object or key
     * is missing.
     */
    public static  boolean GetJsonValBoolean(JsonObject jsonObject, String strVal, boolean krel) {
        try {
            JsonValue v = jsonObject.get(strVal);
            String vStr = v.asString();
            krel = Boolean.parseBoolean(vStr);
        } catch (Exception ex) {
            try {
                JsonValue v = jsonObject.get(strVal);
                String vStr = v.toString();
                krel = Boolean.parseBoolean(vStr);
            } catch (Exception ex2) {

            }

        }
        return krel;
    }

    public static boolean isWifiConnected(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the Wi-Fi network's own state, even when another network is the active one.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return  wifiNetworkInfo.isConnected();
    }

    /**
     * Matches on the app's display label, not its package name, and accepts an installed
     * versionName equal to or above pushApkVersion.
     */
    public static boolean isApkInstall(Context context, String pushApkVersion, String pushApkName){
        boolean flag = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            String versionName = packageInfo.versionName;
            // com1 == 0 时版本相等, com1 > 0 已安装版本较新
            int com1 = versionName == null ? -1 : versionName.compareTo(pushApkVersion);
            if( appName.equals(pushApkName) && com1 >= 0 ){
                flag = true;
                break;
            }
        }
        return flag;
    }

    public static boolean isNetworkAvailable(Context mcontext)
    {
        ConnectivityManager connectivity = (ConnectivityManager) mcontext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Needs an active network that is both connected and in the CONNECTED state; no
            // ConnectivityManager or no active network gives false.
            if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        }
        return false;
    }

}
