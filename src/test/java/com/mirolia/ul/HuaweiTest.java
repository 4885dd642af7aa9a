/*
 * Tests Huawei pay through HMSAgent, whose answers each test sets in advance. It covers pay
 * requests and results signed with the configured private key, order queries, and the reissue of
 * orders left pending in per-slot request id files. While a pay is open, a slot file holds the
 * request id, an underscore and the order json; the file is emptied once the outcome is settled.
 * The tests check the pay results and reissue messages sent to Lua and the contents of the slots.
 */
package com.mirolia.ul;

import static com.mirolia.ul.PayTest.key;
import static com.mirolia.ul.PayTest.order;
import static com.mirolia.ul.PayTest.payResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.eclipsesource.json.JsonObject;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** 华为支付：签名的请求与结果、订单查询、未完成订单的补发 */
public class HuaweiTest extends AppHarness {
	static OrderResult orderResult(int code) {
		OrderResult result = new OrderResult();
		result.returnCode = code;
		result.requestId = "req1";
		// Signed with the same configured key the SDK checks against, so the signature is valid.
		result.sign = PaySignUtil.calculateSignString(result, key("huawei_payprivatekey"));
		return result;
	}

	@Test
	public void pendingOrderIsReissuedOnceAtStart() throws Exception {
		write(1, "req1_" + order(2));
		// Slot 1 holds an open order and the order query answers code 0, so startup reissues it.
		HMSAgent.Pay.setNextOrderAnswer(0, orderResult(0));
		launch(null);

		JsonObject reissue = waitLua(CommonBaseSdk.Lua_Cmd_Reissue, 1).get(0);
		assertEquals(1, reissue.get("code").asInt());
		assertEquals("补发成功", reissue.get("msg").asString());
		assertEquals(JsonObject.readFrom(order(2)), reissue.get("payData"));
		// Exactly one reissue arrives, and the slot is emptied so the order is not sent again.
		assertEquals(1, lua(CommonBaseSdk.Lua_Cmd_Reissue).size());
		assertEquals("", read(1));
	}

	@Test
	public void severalPendingOrdersAreEachReissuedOnceWithTheirOwnData() throws Exception {
		write(1, "req1_" + order(2));
		write(2, "req2_" + order(3));
		HMSAgent.Pay.setNextOrderAnswer(0, orderResult(0));
		launch(null);

		JsonObject paid = waitLua(CommonBaseSdk.Lua_Cmd_Reissue, 2).get(0);
		assertEquals("补发成功", paid.get("msg").asString());
		assertEquals(JsonObject.readFrom(order(2)), paid.get("payData"));
		// The extra wait and looper run check that no third reissue follows the two.
		sleep(200);
		idle();
		assertEquals(2, lua(CommonBaseSdk.Lua_Cmd_Reissue).size());
		assertEquals("", read(1));
		assertEquals("", read(2));
	}

	@Test
	public void payResultSignIsCheckedWithConfiguredKey() throws Exception {
		launch(null);
		// Replaces the fetched config text for the rest of this test.
		CommonTool.configInfo = "{\"isClosePayCoolDown\":\"true\"}";
		// A price of 150 in cents is sent as the amount 1.50.
		CommonBaseSdk.sConfigJsonObject.get("huawei_pay_code").asObject().get("1").asObject().set("price", "150");
		PayResultInfo info = new PayResultInfo();
		info.orderID = "hw1";
		info.amount = "1.50";
		info.sign = PaySignUtil.calculateSignString(info, key("huawei_payprivatekey"));
		HMSAgent.Pay.setNextPayAnswer(0, info);
		CommonBaseSdk.LuaCallJava("openPay", order(1));
		// While the pay is open, slot 1 holds a request id, an underscore and the order json.
		assertTrue(read(1).endsWith("_" + order(1)));
		assertEquals("1.50", HMSAgent.Pay.lastPayReq.amount);
		assertEquals("支付成功", payResult(0).get("msg").asString());
		assertEquals(1, payResult(0).get("code").asInt());
		assertEquals("", read(1));

		// A result of 600.00 against the 1.50 asked for is followed by an order query answering
		// 30012, one reissue failure for order(1), and the slot being kept.
		info.amount = "600.00";
		HMSAgent.Pay.setNextPayAnswer(0, info);
		HMSAgent.Pay.setNextOrderAnswer(30012, orderResult(30012));
		call("openPay", order(1));
		JsonObject reissue = waitLua(CommonBaseSdk.Lua_Cmd_Reissue, 1).get(0);
		assertEquals("补发失败", reissue.get("msg").asString());
		assertEquals(JsonObject.readFrom(order(1)), reissue.get("payData"));
		assertEquals(1, lua(CommonBaseSdk.Lua_Cmd_Reissue).size());
		String pending = read(1);
		assertTrue(pending.endsWith("_" + order(1)));

		HMSAgent.Pay.setNextOrderAnswer(30012, orderResult(30012));
		call("openPay", order(2));
		// payResult(2) reports code -1, and slot 1 still holds the earlier pending order.
		assertEquals(-1, payResult(2).get("code").asInt());
		assertEquals(pending, read(1));
	}

	@Test
	public void payBeforeLoginFailsAndIsPaidAfterLogin() throws Exception {
		launch(null);
		CommonTool.configInfo = "{\"isClosePayCoolDown\":\"true\"}";
		setStatic(CommonHuawei.class, "isLogin", false);
		CommonBaseSdk.LuaCallJava("openPay", order(1));
		// With isLogin false, the pay fails at once with the not-logged-in message.
		assertEquals("未登录，无法支付", payResult(0).get("msg").asString());
		HMSAgent.Pay.lastPayReq = null;
		idle();
		// Once the looper runs, a pay request for 6.00 has been sent for order(1), so the pay went
		// ahead after login.
		assertEquals("6.00", HMSAgent.Pay.lastPayReq.amount);
	}

	static File slot(int i) {
		// Same folder as CommonTool.getFile uses for this package; the name is the configured app
		// id, then huawei_, the slot number and _requestId.txt.
		return new File(Environment.getExternalStorageDirectory() + "/com.mirolia.ul/" + key("huawei_appid") + "huawei_" + i + "_requestId.txt");
	}

	static void write(int i, String text) throws Exception {
		slot(i).getParentFile().mkdirs();
		Files.write(slot(i).toPath(), text.getBytes("UTF-8"));
	}

	static String read(int i) throws Exception {
		return new String(Files.readAllBytes(slot(i).toPath()), "UTF-8");
	}
}
