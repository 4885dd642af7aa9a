package com.huawei.android.hms.agent.game.handler;

/** 替身：华为 HMS Agent 的回调接口。 */
public interface ICheckLoginSignHandler {
	void onCheckResult(String code, String resultDesc, boolean isCheckSuccess);
}
