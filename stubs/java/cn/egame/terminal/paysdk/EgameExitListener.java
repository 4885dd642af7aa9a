package cn.egame.terminal.paysdk;

/** 替身：电信 egame 计费 SDK 的退出回调。 */
public interface EgameExitListener {
	void exit();

	void cancel();
}
