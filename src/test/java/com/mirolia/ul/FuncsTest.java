/*
 * Tests small features that Lua reaches through LuaCallJava by checking their visible effects on
 * the launched activity. These effects are started intents, the clipboard, media scanner
 * broadcasts, and views added to and removed from the content root. It also checks that activity
 * results and new intents reach the third-party SDK class. Finally, it checks that lifecycle
 * events and channel info go through the Huawei SDK when that SDK is configured.
 */
package com.mirolia.ul;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.MediaStoreProvider;

/** Lua 调起的小功能：电话、剪贴板、图库、更多游戏、网页、广告，以及生命周期与华为渠道信息 */
public class FuncsTest extends AppHarness {
	ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	@Test
	public void phoneClipboardAndMoreGames() {
		launch("460031234567890");
		call("callPhone", "{\"phoneNum\":\"10086\"}");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// Without phoneNum, a built-in default number is dialed.
		call("callPhone", "{}");
		assertEquals("tel:110120119", shadowOf(activity).getNextStartedActivity().getDataString());

		// The text value itself is wrapped in quotes, and the clipboard must get it without them.
		call("copyToClipBoard", "{\"text\":\"\\\"礼包码 A1\\\"\"}");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("礼包码 A1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The handler's return value comes back as text, here "true", and a web page is opened
		// with ACTION_VIEW.
		assertEquals("true", call("V2_openMoreGame", "{}"));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://play.cn/", web.getDataString());
	}

	@Test
	public void savesExistingPictureToGallery() throws Exception {
		launch("460031234567890");
		File pic = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// A path that does not exist must not fail the call.
		call("savePicToGallery", "{\"imagePath\":\"/no/such/pic.png\"}");
		File text = new File(activity.getCacheDir(), "note.png");
		FileOutputStream bad = new FileOutputStream(text);
		bad.write("不是图片".getBytes("UTF-8"));
		bad.close();
		// Makes decoding of the non-image file fail, so no broadcast is sent for it, nor for the
		// missing path above.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		CommonFuncs.savePicToGallery(JsonObject.readFrom("{\"imagePath\":\"" + text.getPath() + "\"}"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		call("savePicToGallery", "{\"imagePath\":\"" + pic.getPath() + "\"}");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The valid PNG leads to a media scanner broadcast whose file is not empty.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
		assertTrue(new File(sent.get(0).getData().getPath()).length() > 0);
	}

	@Test
	public void webViewOpensUrlAndCloses() {
		launch("460031234567890");
		int before = content().getChildCount();
		call("ulWebView", "{\"url\":\"http://127.0.0.1/first\"}");
		call("ulWebView", "{\"url\":\"" + copUrl() + "\"}");
		// The second call adds no new layer, so only one layer is shown and it holds the latest
		// url.
		assertEquals(before + 1, content().getChildCount());
		ViewGroup layer = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
		assertEquals(copUrl(), shadowOf((WebView) layer.getChildAt(0)).getLastLoadedUrl());
		// Child 1 of the layer is the close button with its image; clicking it removes the whole
		// layer.
		ImageView close = (ImageView) layer.getChildAt(1);
		assertNotNull(close.getBackground());
		close.performClick();
		idle();
		assertEquals(before, content().getChildCount());
	}

	@Test
	public void adShownAndRemoved() {
		launch("460031234567890");
		int before = content().getChildCount();
		call("openAdv", "{}");
		// openAdv adds a TextView reading 广告 right after the existing children, and closeAdv
		// removes it again.
		assertEquals("广告", ((TextView) content().getChildAt(before)).getText().toString());
		call("closeAdv", "{}");
		assertEquals(before, content().getChildCount());
	}

	/**
	 * Records its arguments in got so the test can see what CommonBaseThirdSdk passed on; its
	 * onActivityResult hides the empty static one in CommonBaseSdk.
	 */
	public static class ThirdSdk extends CommonBaseSdk {
		static Object[] got;

		public static void onActivityResult(int requestCode, int resultCode, Intent data) {
			got = new Object[]{requestCode, resultCode, data};
		}

		public static void onNewIntent(Intent intent) {
			got = new Object[]{intent};
		}
	}

	@Test
	public void activityResultAndNewIntentReachThirdSdk() {
		launch(null);
		// Set after launch, so the third-party SDK created at startup is replaced by this
		// recorder.
		CommonBaseSdk.sThirdSDK = new ThirdSdk();
		Intent data = new Intent("pay");
		CommonBaseThirdSdk.onActivityResult(7, -1, data);
		assertArrayEquals(new Object[]{7, -1, data}, ThirdSdk.got);
		CommonBaseThirdSdk.onNewIntent(data);
		assertArrayEquals(new Object[]{data}, ThirdSdk.got);
	}

	@Test
	public void lifecycleReachesHuaweiAndChannelInfoSaysHuawei() {
		// Set before launch so that startup picks the Huawei SDK; the chn field in the channel
		// info then reads huawei.
		CommonBaseSdk.sConfigJsonObject.set("huawei_isgame", "0");
		launch(null);
		assertTrue(CommonBaseSdk.sBaseSDK instanceof CommonHuawei);
		assertEquals("huawei", lua(CommonBaseSdk.Lua_Cmd_ResultChannelInfo).get(0).get("chn").asString());
		// The float window must be shown at some point; after pause, stop and destroy it must be
		// hidden, with destroy logged last.
		controller.pause().stop().destroy();
		StringBuilder hms = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HMSAgent")) {
			hms.append(item.msg).append(',');
		}
		assertTrue(hms.toString().contains("showFloatWindow,"));
		assertTrue(hms.toString().endsWith("hideFloatWindow,destroy,"));
	}
}
