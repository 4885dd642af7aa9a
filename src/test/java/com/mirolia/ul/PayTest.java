/*
 * Drives openPay down the carrier path through EgamePay and the Huawei pay fallback, checking the
 * result each pay sends to Lua, the toasts, the Huawei request and the day's paid total. Tests
 * reset HMSAgent.Pay.lastPayReq to null so that a later non-null value proves a given call opened
 * Huawei pay.
 */
package com.mirolia.ul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.mirolia.utils.VerifyPayStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.egame.terminal.paysdk.EgamePay;

/** 支付：运营商与第三方两条路，结果送到 Lua，成功的订单计入当日总额 */
public class PayTest extends AppHarness {
	/**
	 * Only payId is sent; the amounts in these tests come from elsewhere: payId 1 gives 6.00, 2
	 * gives 12.00 and 3 gives 30.00 in the Huawei request.
	 */
	static String order(int payId) {
		return "{\"payInfo\":{\"payId\":" + payId + "}}";
	}

	static String key(String name) {
		return CommonBaseSdk.GetJsonVal(CommonBaseSdk.sConfigJsonObject, name, null);
	}

	/** 第 n 个送到 Lua 的支付结果 */
	static JsonObject payResult(int n) {
		return waitLua(CommonBaseSdk.Lua_Cmd_PayResult, n + 1).get(n);
	}

	@Test
	public void carrierFailureOpensSignedHuaweiPayWhenSwitchIsOn() {
		launch("460031234567890");
		HMSAgent.Pay.lastPayReq = null;
		assertEquals("OK", call("openPay", order(2)));

		JsonObject failed = payResult(0);
		// With no setNextResult the carrier answers -207; Huawei pay then opens, and a second
		// result, -1, follows it.
		assertEquals(-207, failed.get("code").asInt());
		assertEquals("计费短信发送失败", failed.get("msg").asString());
		assertEquals(JsonObject.readFrom(order(2)), failed.get("payData"));
		assertEquals("支付失败,请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals("12.00", HMSAgent.Pay.lastPayReq.amount);
		assertEquals("130钻石", HMSAgent.Pay.lastPayReq.productName);
		assertTrue(PaySignUtil.checkSign(HMSAgent.Pay.lastPayReq, key("huawei_paypublickey")));
		assertEquals(-1, payResult(1).get("code").asInt());
	}

	@Test
	public void carrierResultsReachLuaAndPaidOrdersCount() throws Exception {
		launch("460031234567890");
		// Carrier failures stay on the carrier path (isNet3FailPay 0) while cancels move on to
		// Huawei pay (isNet3CancelPay 1), as the checks below show.
		CommonTool.configInfo = "{\"isNet3FailPay\":\"0\",\"isNet3CancelPay\":\"1\",\"isClosePayCoolDown\":\"true\",\"DaySumLimited\":10000}";
		HMSAgent.Pay.lastPayReq = null;
		setStatic(CommonCTCC.class, "bHasPay", false);
		call("openPay", order(1));
		assertEquals("支付失败", payResult(0).get("msg").asString());
		assertEquals(-1, payResult(0).get("code").asInt());

		setStatic(CommonCTCC.class, "bHasPay", true);
		EgamePay.setNextResult(-999);
		call("openPay", order(1));
		assertEquals("支付失败：错误代码：-999", payResult(1).get("msg").asString());
		assertNull(HMSAgent.Pay.lastPayReq);

		EgamePay.setNextResult(1);
		call("openPay", order(1));
		assertEquals(1, payResult(2).get("code").asInt());
		// 600 is counted after one paid order, so under DaySumLimited 10000 a further 9400 still
		// fits (exactly 10000) and 9401 does not.
		assertTrue(VerifyPayStatus.isNotPayOverflow(10000 - 600));
		assertFalse(VerifyPayStatus.isNotPayOverflow(10000 - 600 + 1));

		EgamePay.setNextResult(0);
		call("openPay", order(1));
		assertEquals("支付已取消", payResult(3).get("msg").asString());
		assertEquals("6.00", HMSAgent.Pay.lastPayReq.amount);
		HMSAgent.Pay.lastPayReq = null;
		// Even with the carrier set to answer success, this order still reaches Huawei pay at
		// 6.00.
		EgamePay.setNextResult(1);
		call("openPay", order(1));
		assertEquals("6.00", HMSAgent.Pay.lastPayReq.amount);
	}

	@Test
	public void payRouteFollowsCardAndSwitches() {
		launch("460031234567890");
		CommonTool.configInfo = "{\"isCloseNet3\":\"1\",\"isCloseSumLimited\":\"true\",\"isClosePayCoolDown\":\"true\"}";
		CommonBaseThirdSdk.getChannelClass();
		call("openPay", order(3));
		assertEquals("30.00", HMSAgent.Pay.lastPayReq.amount);

		CommonBaseSdk.isCloseNet3 = "0";
		// With Net3 back on, CardType_NO still routes to Huawei pay; 6.00 differs from the earlier
		// 30.00, so this is a new request.
		CommonTool.cardType = CommonTool.CardType_NO;
		call("openPay", order(1));
		assertEquals("6.00", HMSAgent.Pay.lastPayReq.amount);
	}
}
