package com.huawei.hms.support.api.pay;

/** 替身：华为订单查询结果，sign 为支付服务对其余字段的签名。 */
public class OrderResult {
	public int returnCode;
	public String orderID;
	public String amount;
	public String requestId;
	public String sign;

	public int getReturnCode() {
		return returnCode;
	}
}
