/*
 * Robolectric tests for the plugin Utils checks; each test sets shadow system-service state and
 * asserts the helper's answer. They cover process and service checks, wifi and network state, and
 * matching an installed app by label and minimum version. They also cover sendGet against a local
 * HTTP server started at the configured cop url.
 */
package com.mirolia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirolia.ul.CommonBaseSdk;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import stubs.CopServer;

/** 插件检查：进程、服务、网络、已装应用、HTTP GET */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void processAndServiceChecks() {
		// The test app's own package counts as a running process, and a package that is not
		// installed does not.
		assertTrue(Utils.isProessRunning(context, "com.mirolia.ul"));
		assertFalse(Utils.isProessRunning(context, "com.ul.ulplugin"));

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName("com.other", "com.other.Zeus");
		// Only a running service with the expected component in com.ul.ulplugin counts, so a
		// service from another package gives false.
		shadowOf(am).setServices(Collections.singletonList(other));
		assertFalse(Utils.isHasUlservice(context));
		ActivityManager.RunningServiceInfo zeus = new ActivityManager.RunningServiceInfo();
		zeus.service = new ComponentName("com.ul.ulplugin", "com.ul.ulplugin.service.Zeus");
		shadowOf(am).setServices(Collections.singletonList(zeus));
		assertTrue(Utils.isHasUlservice(context));
	}

	@Test
	public void networkChecks() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertTrue(Utils.isWifiConnected(context));
		assertTrue(Utils.isNetworkAvailable(context));

		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// With no active network and wifi disconnected, both checks turn false.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		assertFalse(Utils.isWifiConnected(context));
		assertFalse(Utils.isNetworkAvailable(context));
	}

	@Test
	public void apkInstallMatchesLabelAndVersion() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.ul.game";
		info.versionName = "1.2";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.ul.game";
		info.applicationInfo.nonLocalizedLabel = "UL游戏";
		shadowOf(context.getPackageManager()).installPackage(info);
		// Matched by app label: the installed version 1.2 passes when 1.1 is asked for but not
		// 1.3, and the package name given as the label does not match.
		assertTrue(Utils.isApkInstall(context, "1.1", "UL游戏"));
		assertFalse(Utils.isApkInstall(context, "1.3", "UL游戏"));
		assertFalse(Utils.isApkInstall(context, "1.1", "com.ul.game"));
	}

	@Test
	public void sendGetJoinsLinesOrGivesEmpty() throws Exception {
		String url = CommonBaseSdk.GetJsonVal(CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, "cop", null), "url", null);
		HttpServer server = CopServer.start(url);
		try {
			// The body must equal stubs/cop.json with its line breaks removed, since sendGet joins
			// the lines.
			assertEquals(new String(Files.readAllBytes(Paths.get("stubs/cop.json")), "UTF-8").replace("\n", ""), Utils.sendGet(url));
		} finally {
			server.stop(0);
		}
		// After the server stops, and for a url with no scheme, sendGet returns "" instead of
		// throwing.
		assertEquals("", Utils.sendGet(url));
		assertEquals("", Utils.sendGet("cop"));
	}
}
