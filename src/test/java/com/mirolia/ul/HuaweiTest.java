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
		result.sign = PaySignUtil.calculateSignString(result, key("huawei_payprivatekey"));
		return result;
	}

	@Test
	public void pendingOrderIsReissuedOnceAtStart() throws Exception {
		File pending = new File(Environment.getExternalStorageDirectory() + "/com.mirolia.ul/" + key("huawei_appid") + "huawei_1_requestId.txt");
		pending.getParentFile().mkdirs();
		Files.write(pending.toPath(), ("req1_" + order(2)).getBytes("UTF-8"));
		HMSAgent.Pay.setNextOrderAnswer(0, orderResult(0));
		launch(null);

		JsonObject reissue = waitLua(CommonBaseSdk.Lua_Cmd_Reissue, 1).get(0);
		assertEquals(1, reissue.get("code").asInt());
		assertEquals("补发成功", reissue.get("msg").asString());
		assertEquals(JsonObject.readFrom(order(2)), reissue.get("payData"));
		assertEquals(1, lua(CommonBaseSdk.Lua_Cmd_Reissue).size());
		assertEquals("", new String(Files.readAllBytes(pending.toPath()), "UTF-8"));
	}

	@Test
	public void payResultSignIsCheckedWithConfiguredKey() {
		launch(null);
		CommonTool.configInfo = "{\"isClosePayCoolDown\":\"true\"}";
		PayResultInfo info = new PayResultInfo();
		info.orderID = "hw1";
		info.amount = "6.00";
		info.sign = PaySignUtil.calculateSignString(info, key("huawei_payprivatekey"));
		HMSAgent.Pay.setNextPayAnswer(0, info);
		call("openPay", order(1));
		assertEquals("支付成功", payResult(0).get("msg").asString());
		assertEquals(1, payResult(0).get("code").asInt());

		info.amount = "600.00";
		HMSAgent.Pay.setNextPayAnswer(0, info);
		HMSAgent.Pay.setNextOrderAnswer(30012, orderResult(30012));
		call("openPay", order(1));
		boolean failed = false;
		for (JsonObject reissue : waitLua(CommonBaseSdk.Lua_Cmd_Reissue, 2)) {
			failed |= reissue.get("code") != null && reissue.get("code").asInt() == -1 && "补发失败".equals(reissue.get("msg").asString());
		}
		assertTrue(failed);
	}
}
