package com.huawei.android.hms.agent.common.handler;

/** 替身：华为 HMS Agent 的回调接口。 */
public interface ConnectHandler {
	void onConnect(int rst);
}
