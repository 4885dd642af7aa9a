/*
 * Base for the app tests. Before each test it starts a local server for the configured cop url and
 * clears static pay and config state; tests then launch LogoActivity with a chosen IMSI. Messages
 * sent to Lua are read back from log entries tagged LuaBridge, and Lua calls go through
 * LuaCallJava. The main looper is drained after each call, so posted UI work has run.
 */
package com.mirolia.ul;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.eclipsesource.json.JsonObject;
import com.mirolia.utils.VerifyPayStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.CopServer;

/** 测试公用：远程配置替身、启动 App、读取送到 Lua 的消息、重置静态状态 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected HttpServer copServer;
	protected ActivityController<LogoActivity> controller;
	protected LogoActivity activity;

	@Before
	public void setUpApp() throws Exception {
		copServer = CopServer.start(copUrl());
		// Statics live on between tests, so the pay status, Huawei data and config text are reset
		// so that one test's pay does not change the next.
		setStatic(VerifyPayStatus.class, "_thisDBHelper", null);
		setStatic(VerifyPayStatus.class, "isPaying", false);
		setStatic(CommonHuawei.class, "mjson", null);
		CommonBaseSdk.isThirdPaySwitch = "0";
		CommonTool.configInfo = "";
	}

	@After
	public void stopCopServer() {
		if (copServer != null) {
			copServer.stop(0);
		}
	}

	protected static String copUrl() {
		return CommonBaseSdk.GetJsonVal(CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, "cop", null), "url", null);
	}

	/** 以给定 IMSI(null 为无卡)启动 App，等远程配置送到 Lua */
	protected LogoActivity launch(String imsi) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		// setup takes the activity through create, start and resume, which starts the remote
		// config fetch on a worker thread.
		controller = Robolectric.buildActivity(LogoActivity.class).setup();
		activity = controller.get();
		// The copConfig message comes from that thread once the config is in, so startup has
		// finished when it arrives.
		waitLua(CommonBaseSdk.Lua_Cmd_CopConfig, 1);
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lua 端以 cmd 收到的参数，按先后 */
	protected static List<JsonObject> lua(String cmd) {
		List<JsonObject> values = new ArrayList<JsonObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaBridge")) {
			// The trailing space stops a command from matching another whose name starts the same
			// way; the rest of the message is parsed as the json that was sent.
			if (item.msg.startsWith(cmd + " ")) {
				values.add(JsonObject.readFrom(item.msg.substring(cmd.length() + 1)));
			}
		}
		return values;
	}

	protected static List<JsonObject> waitLua(String cmd, int count) {
		long deadline = System.currentTimeMillis() + 20000;
		// Polls every 20 ms for up to 20 seconds, running the main looper each time so posted work
		// can produce the message; fail ends the test.
		while (lua(cmd).size() < count) {
			if (System.currentTimeMillis() > deadline) {
				fail("Lua 没有收到 " + cmd);
			}
			idle();
			sleep(20);
		}
		return lua(cmd);
	}

	/** 像 Lua 一样调 Java */
	protected static String call(String cmd, String json) {
		String ret = CommonBaseSdk.LuaCallJava(cmd, json);
		idle();
		return ret;
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		// A null receiver is used because only static fields are set.
		field.set(null, value);
	}
}
