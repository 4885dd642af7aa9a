package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

/** 替身：华为 HMS Agent 的游戏登录回调。 */
public interface LoginHandler {
	void onResult(int retCode, GameUserData userData);

	void onChange();
}
