/*
 * Looks up a drawable's resource id by its name in the app's own package; getIdentifier returns 0
 * when no such drawable exists.
 */
package com.mirolia.ul;

import android.content.Context;

public class CPResourceUtil {
	/** 按名字取 drawable 的资源 id */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
