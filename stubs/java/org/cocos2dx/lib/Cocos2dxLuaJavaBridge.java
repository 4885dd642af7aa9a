package org.cocos2dx.lib;

import android.util.Log;

/**
 * 替身：cocos2d-x 引擎的 Lua 桥。没有引擎和 Lua 虚拟机，调用 Lua 全局函数只记日志(标签 LuaBridge)。
 */
public class Cocos2dxLuaJavaBridge {
	/**
	 * Only logs and returns 0. The real bridge runs the named Lua global function.
	 */
	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("LuaBridge", luaFunctionName + " " + value);
		return 0;
	}
}
