package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/** 替身：华为 HMS Agent 的回调接口。 */
public interface SignInHandler {
	void onResult(int rtnCode, SignInHuaweiId signInResult);
}
