/*
 * Script-callable utilities: sending the cop configuration, placing a phone call, copying text to
 * the clipboard and saving an image file into the system gallery. Results go either through
 * JsonRpcCall or a plain return string. The gallery save uses getFilePathByContentResolver to turn
 * the inserted image's content URI into a file path for the media-scan broadcast.
 */
package com.mirolia.ul;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.File;

public class CommonFuncs 
{
	/**
	 * Sends the result via Lua_Cmd_CopConfig. If configInfo parses, defaultConf is set first and
	 * replaced by configInfo unless it is exactly "{}", e.g. "{}" plus a defaultConf sends the
	 * defaultConf. If parsing fails, defaultConf or an empty object is sent.
	 */
	public static String getCopConfig(JsonValue parms){
		JsonObject copDefaultConf = CommonBaseSdk.GetJsonValObject(CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject,"cop",null),"defaultConf",null);
		JsonObject jsonParms = new JsonObject();
		try {
			// 校验配置字符串是否为合法json
			JsonObject.readFrom(CommonTool.configInfo);
			if(copDefaultConf!=null){
				jsonParms.set("copConfig", copDefaultConf);
			}
			if(!"{}".equals(CommonTool.configInfo)){
				jsonParms.set("copConfig", JsonObject.readFrom(CommonTool.configInfo));
			}
		} catch (Exception e) {
			if(copDefaultConf!=null){
				jsonParms.set("copConfig", copDefaultConf);
			}else{
				jsonParms.set("copConfig", JsonObject.readFrom("{}"));
			}
		}
		CommonBaseSdk.JsonRpcCall(CommonBaseSdk.Lua_Cmd_CopConfig, jsonParms);
		return "";
	};
	
	public static String getdefaultConf(){
    	JsonObject copConf = CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, "cop", null);
    	// Falls back to "{}" when either cop or defaultConf is missing.
    	JsonObject copDefaultConf = CommonBaseSdk.GetJsonValObject(copConf,"defaultConf",JsonObject.readFrom("{}"));
		return copDefaultConf.toString();
    };
	
	// -- start 功能方法们
	public static String callPhone(JsonValue parms){
		// The default number is used only when phoneNum is absent.
		String phoneNum = CommonBaseSdk.GetJsonVal2Str(parms.asObject(), "phoneNum" , "110120119");
		CommonTool.callPhone(CommonBaseSdk.sActivity, phoneNum);
		return "OK";
	};
	
    // 实现复制到剪切板，在主线程中执行
    public static String copyToClipBoard(final JsonValue parms){
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
      public void run() {
				// Double quotes are stripped from the text before copying.
				String text = CommonBaseSdk.GetJsonVal2Str(parms.asObject() , "text" , "这是复制信息").replace("\"", "");
				ClipboardManager clipboard = (ClipboardManager) CommonBaseSdk.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		        // Above HONEYCOMB the ClipData API is used; older systems use the legacy setText.
		        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
		        	Log.d("ulsdk", "1copy text is: "+ text);
		            ClipData cd = ClipData.newPlainText("text", text);  
		            clipboard.setPrimaryClip(cd);
		        } else {
		        	Log.d("ulsdk", "2copy text is: "+ text);
		            clipboard.setText(text);
		        }
      }
    	});
        return "OK";
    };
    
    //根据uri查询文件路径
	public static String getFilePathByContentResolver(Context context, Uri uri) {
		String filePath = null;
		if (null == uri) {
			return null;
		}
		
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		if (null == c) {
			throw new IllegalArgumentException(
					"Query on " + uri + " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {
			} else {
				filePath = c.getString(
						c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	};
    
	//保存图片到系统图库
	public static void savePicToGallery(final JsonValue parms){

		// Throws if imagePath is absent. A path to a file that does not exist or is not an image is silently ignored.
		String path = parms.asObject().get("imagePath").asString();
		File mFile = new File(path);
		String picPath = null;
		
		// Nothing is saved or broadcast when the file doesn't exist.
		if (mFile.exists()) {
			//图片存在则保存，否则不保存
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			String uri = MediaStore.Images.Media.insertImage(CommonBaseSdk.sActivity.getContentResolver(), bitmap, "title", "description");
			// insertImage gives null when the insert fails, which ends the save without a scan
			// broadcast.
			if (uri == null) {
				return;
			}
			picPath = getFilePathByContentResolver(CommonBaseSdk.sActivity, Uri.parse(uri));
			if (picPath == null) {
				return;
			}
			// KITKAT and newer request a scan of the single file; older versions broadcast
			// media-mounted on the path instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    Uri contentUri = Uri.fromFile(new File(picPath));
			    mediaScanIntent.setData(contentUri);
			    CommonBaseSdk.sActivity.sendBroadcast(mediaScanIntent);
			} else {
			    CommonBaseSdk.sActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
			        Uri.parse("file://" + picPath)));
			}
		}
	}
}
