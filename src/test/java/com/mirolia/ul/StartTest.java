/*
 * Checks startup: which carrier SDK is chosen, the channel reported to Lua, Huawei login, and the
 * cop config sent to Lua when the config server answers, is down, or returns empty or bad JSON.
 */
package com.mirolia.ul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

public class StartTest extends AppHarness {
	@Test
	public void startsWithRemoteConfig() throws Exception {
		// Both are checked before launch, so they are already set when a test starts.
		assertTrue(CommonBaseSdk.sConfigJsonObject != null);
		assertTrue((Boolean) getStatic(UnipayApplication.class, "isLoadso"));
		launch("460031234567890");

		assertEquals(CommonTool.CardType_DX, CommonTool.cardType);
		assertTrue(CommonBaseSdk.sBaseSDK instanceof CommonCTCC);
		assertEquals("ctcc", lua(CommonBaseSdk.Lua_Cmd_ResultChannelInfo).get(0).get("chn").asString());
		assertTrue((Boolean) getStatic(CommonHuawei.class, "isLogin"));
		assertTrue(CommonBaseSdk.sThirdSDK instanceof CommonHuawei);
		JsonObject remote = JsonObject.readFrom(new String(Files.readAllBytes(Paths.get("stubs/cop.json")), "UTF-8"));
		// Lua gets exactly the file the local cop server serves.
		assertEquals(remote, lua(CommonBaseSdk.Lua_Cmd_CopConfig).get(0).get("copConfig"));
	}

	@Test
	public void fallsBackToDefaultConfigWhenServerIsDown() {
		copServer.stop(0);
		long start = System.currentTimeMillis();
		launch(null);

		// With the server stopped, launch takes at least 3000 ms before falling back to the
		// default config.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(CommonFuncs.getdefaultConf(), CommonTool.configInfo);
		assertEquals(CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, "cop", null).get("defaultConf"),
				lua(CommonBaseSdk.Lua_Cmd_CopConfig).get(0).get("copConfig"));
	}

	@Test
	public void remoteConfigBeatsDefaultUnlessEmptyOrBad() {
		JsonObject cop = CommonBaseSdk.GetJsonValObject(CommonBaseSdk.sConfigJsonObject, "cop", null);
		// Each pair is a remote config and what Lua should get: a non-empty object passes as is,
		// while {} or text that is not JSON gives cop.defaultConf.
		String[][] cases = {{"{\"isCloseNet3\":\"1\"}", "{\"isCloseNet3\":\"1\"}"}, {"{}", cop.get("defaultConf").toString()}, {"not json", cop.get("defaultConf").toString()}};
		for (int i = 0; i < cases.length; i++) {
			CommonTool.configInfo = cases[i][0];
			CommonFuncs.getCopConfig(null);
			assertEquals(JsonObject.readFrom(cases[i][1]), lua(CommonBaseSdk.Lua_Cmd_CopConfig).get(i).get("copConfig"));
		}
		// Once defaultConf is removed from the object GetJsonValObject returned, the default
		// config becomes {}.
		cop.remove("defaultConf");
		assertEquals("{}", CommonFuncs.getdefaultConf());
	}
}
