package com.huawei.hms.support.api.entity.game;

/** 替身：华为游戏登录的玩家信息，isAuth 为 1 表示已登录华为帐号。 */
public class GameUserData {
	private final Integer isAuth;

	public GameUserData(Integer isAuth) {
		this.isAuth = isAuth;
	}

	public Integer getIsAuth() {
		return isAuth;
	}
}
