package com.huawei.hms.support.api.hwid;

/** 替身：华为帐号登录结果。 */
public class SignInHuaweiId {
	public String openId;

	public SignInHuaweiId(String openId) {
		this.openId = openId;
	}
}
