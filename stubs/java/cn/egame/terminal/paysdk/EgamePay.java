package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;

/**
 * 替身：电信 egame 计费 SDK。真计费(短信扣费)在这里不可得：支付一律答未付款
 * (道具别名为空时 -202，否则短信发送失败 -207)，只有测试自己调用 setNextResult 才能改下一次的结果
 * (1 成功，0 取消，负数为失败码)。
 */
public class EgamePay {
	private static final String TAG = "EgamePay";
	private static Integer nextResult = null;

	public static void init(Activity activity) {
		Log.d(TAG, "init " + activity.getPackageName());
	}

	public static void setNextResult(int result) {
		nextResult = result;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		String alias = params.get("toolsAlias");
		Integer result = nextResult;
		nextResult = null;
		Log.d(TAG, "pay " + alias + " -> " + result);
		if (alias == null || alias.isEmpty()) {
			listener.payFailed(params, -202);
		} else if (result == null) {
			listener.payFailed(params, -207);
		} else if (result == 1) {
			listener.paySuccess(params);
		} else if (result == 0) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, result);
		}
	}

	public static void exit(Activity activity, final EgameExitListener listener) {
		new AlertDialog.Builder(activity).setTitle("爱游戏").setMessage("确定要退出游戏吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				}).show();
	}
}
