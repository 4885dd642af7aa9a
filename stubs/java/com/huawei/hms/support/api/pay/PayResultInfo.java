package com.huawei.hms.support.api.pay;

/** 替身：华为支付结果，sign 为支付服务对其余字段的签名。 */
public class PayResultInfo {
	public int returnCode;
	public String orderID;
	public String amount;
	public String requestId;
	public String time;
	public String sign;
}
