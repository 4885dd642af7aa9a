package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

/**
 * 替身：华为 HMS Agent。华为的连接、帐号、游戏和支付服务在这里不可得：
 * 连接与登录答成功；支付与订单查询答未付款(-1)，只有测试自己调用 setNextPayAnswer、
 * setNextOrderAnswer 才能改下一次的回答。回答都稍后在主线程送到。
 */
public class HMSAgent {
	private static final String TAG = "HMSAgent";

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static boolean init(Activity activity) {
		Log.d(TAG, "init");
		return true;
	}

	public static void connect(Activity activity, final ConnectHandler handler) {
		post(new Runnable() {
			@Override
			public void run() {
				handler.onConnect(0);
			}
		});
	}

	public static void checkUpdate(Activity activity) {
		Log.d(TAG, "checkUpdate");
	}

	public static void destroy() {
		Log.d(TAG, "destroy");
	}

	public static class Hwid {
		public static void signIn(boolean forceLogin, final SignInHandler handler) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onResult(0, new SignInHuaweiId("player"));
				}
			});
		}
	}

	public static class Game {
		public static void login(final LoginHandler handler, int forceLogin) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onResult(0, new GameUserData(1));
				}
			});
		}

		public static void showFloatWindow(Activity activity) {
			Log.d(TAG, "showFloatWindow");
		}

		public static void hideFloatWindow(Activity activity) {
			Log.d(TAG, "hideFloatWindow");
		}
	}

	public static class Pay {
		/** 支付服务收到的最后一个支付请求 */
		public static PayReq lastPayReq = null;
		private static int nextPayCode = -1;
		private static PayResultInfo nextPayResult = null;
		private static int nextOrderCode = -1;
		private static OrderResult nextOrderResult = null;

		public static void setNextPayAnswer(int retCode, PayResultInfo result) {
			nextPayCode = retCode;
			nextPayResult = result;
		}

		public static void setNextOrderAnswer(int retCode, OrderResult result) {
			nextOrderCode = retCode;
			nextOrderResult = result;
		}

		public static void pay(PayReq payReq, final PayHandler handler) {
			lastPayReq = payReq;
			final int code = nextPayCode;
			final PayResultInfo result = nextPayResult;
			setNextPayAnswer(-1, null);
			post(new Runnable() {
				@Override
				public void run() {
					handler.onResult(code, result);
				}
			});
		}

		public static void getOrderDetail(OrderRequest request, final GetOrderHandler handler) {
			final int code = nextOrderCode;
			OrderResult unpaid = new OrderResult();
			unpaid.returnCode = -1;
			final OrderResult result = nextOrderResult != null ? nextOrderResult : unpaid;
			setNextOrderAnswer(-1, null);
			post(new Runnable() {
				@Override
				public void run() {
					handler.onResult(code, result);
				}
			});
		}
	}
}
