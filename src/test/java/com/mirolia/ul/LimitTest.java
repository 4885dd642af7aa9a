/*
 * Checks the two ways openPay is refused, both switched by the JSON in CommonTool.configInfo: a
 * repeat within payCooldownTime, and an order that would push the day's paid total past
 * DaySumLimited. Each test launches the app, sets the config, then reads Lua pay results and
 * toasts.
 */
package com.mirolia.ul;

import static com.mirolia.ul.PayTest.order;
import static com.mirolia.ul.PayTest.payResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.huawei.android.hms.agent.HMSAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.egame.terminal.paysdk.EgamePay;

/** 支付限制：冷却时间与日限额，开关来自远程配置并存在 SQLite 中 */
public class LimitTest extends AppHarness {
	/**
	 * Counts refusals among every pay result sent to Lua so far and asserts each carries code 0,
	 * so a count that stays the same means no new refusal arrived.
	 */
	static int refused() {
		int count = 0;
		for (JsonObject result : lua(CommonBaseSdk.Lua_Cmd_PayResult)) {
			if ("重复点击支付按钮".equals(result.get("msg").asString())) {
				assertEquals(0, result.get("code").asInt());
				count++;
			}
		}
		return count;
	}

	@Test
	public void repeatPayWithinCooldownIsRefused() {
		launch("460031234567890");
		CommonTool.configInfo = "{\"payCooldownTime\":5000}";
		call("openPay", order(1));
		assertEquals(-207, payResult(0).get("code").asInt());
		call("openPay", order(1));
		assertEquals(1, refused());
		sleep(700);
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("支付请求过于频繁,请 \\d+ 秒后再试!"));
	}

	@Test
	public void dailyLimitBlocksAndOpensThirdPartyPay() {
		launch("460031234567890");
		CommonTool.configInfo = "{\"DaySumLimited\":1000,\"isClosePayCoolDown\":\"true\"}";
		EgamePay.setNextResult(1);
		call("openPay", order(1));
		assertEquals(1, payResult(0).get("code").asInt());

		// The first paid order counted 600 toward the 1000 limit, so this second 600 (total 1200)
		// is refused and opens Huawei pay instead; clearing lastPayReq first proves this call set
		// it.
		HMSAgent.Pay.lastPayReq = null;
		call("openPay", order(1));
		assertEquals(1, refused());
		assertTrue(ShadowToast.showedToast("您的支付金额已超过日限额,请明日再次购买!"));
		assertEquals("6.00", HMSAgent.Pay.lastPayReq.amount);

		CommonTool.configInfo = "{\"DaySumLimited\":1000,\"isClosePayCoolDown\":\"true\",\"isCloseSumLimited\":\"true\"}";
		call("openPay", order(1));
		CommonTool.configInfo = "{\"DaySumLimited\":1000,\"isClosePayCoolDown\":\"true\"}";
		call("openPay", order(1));
		assertEquals(1, refused());
	}
}
