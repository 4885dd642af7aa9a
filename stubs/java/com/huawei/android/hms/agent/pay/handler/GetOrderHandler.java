package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

/** 替身：华为 HMS Agent 的回调接口。 */
public interface GetOrderHandler {
	void onResult(int retCode, OrderResult checkPayResult);
}
