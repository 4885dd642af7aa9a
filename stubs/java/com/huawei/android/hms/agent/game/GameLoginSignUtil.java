package com.huawei.android.hms.agent.game;

import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

/**
 * 替身：华为游戏登录验签。验签要问华为的服务器，这里不可得：已登录华为帐号的玩家一律答验签成功，稍后在主线程送到。
 */
public class GameLoginSignUtil {
	public static void checkLoginSign(String appId, String cpId, String privateKey, String publicKey,
			final GameUserData userData, final ICheckLoginSignHandler handler) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean auth = userData.getIsAuth() != null && userData.getIsAuth() == 1;
				handler.onCheckResult(auth ? "0" : "-1", auth ? "success" : "not auth", auth);
			}
		});
	}
}
