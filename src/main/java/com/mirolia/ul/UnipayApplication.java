/*
 * At application start, parses a JSON config file from assets into a static field on
 * CommonBaseSdk, then loads the native library "megjb". The library loads only in the process
 * whose name equals the package name, and a static flag makes repeated calls in that process skip
 * it.
 */
package com.mirolia.ul;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.unicom.shield.UnicomApplicationWrapper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 联通支付使用的application,继承UnicomApplicationWrapper,
 * 读取配置文件并在主进程中加载so
 */
public class UnipayApplication extends UnicomApplicationWrapper {
	/**
	 * Statics live per process, so each process keeps its own copy of this flag.
	 */
	private static boolean isLoadso = false;
	
	/**
	 * Returns null when the running-process list is null or no entry has this pid.
	 */
	public static String getProcessName(Context cxt, int pid) {  
	    ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();  
	    if (runningApps == null) {  
	        return null;  
	    }  
	    for (RunningAppProcessInfo procInfo : runningApps) {  
	        if (procInfo.pid == pid) {  
	            return procInfo.processName;  
	        }  
	    }  
	    return null;  
	}  
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	        //CommonBaseSdk获取配置文件的JsonObject
		 try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(CommonBaseSdk.configFileName),"UTF-8")) {
	        	// If opening or reading the asset fails, the field keeps its previous value and
	        	// startup still continues.
	        	CommonBaseSdk.sConfigJsonObject=JsonObject.readFrom(inputReader);
			
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		loadCmgcSo(this);
	}
	
	public static void loadCmgcSo(Context context) {
		String processName = getProcessName(context, Process.myPid());
		if (processName != null) {
			Log.e("application", processName);
			boolean defaultProcess = processName.equals(context
					.getPackageName());
			// A secondary process, such as one named "pkg:remote", fails this check and never
			// loads the library.
			if (defaultProcess) {
				if (isLoadso == false) {
					Log.e("application", "加载so");
					System.loadLibrary("megjb");
					isLoadso = true;
				} else {
					Log.e("application", "加载过了");
				}
			}
		}
	}
	
}
