package com.unicom.shield;

import android.app.Application;

/**
 * 替身：联通支付 SDK 的 Application 基类。真 SDK 不可得，这里只是一个普通的 Application。
 */
public class UnicomApplicationWrapper extends Application {
}
