/*
 * Answers whether debug information is shown; the answer is true for every activity.
 */
package com.store.mdp.util;

import com.store.mdp.base.BaseActivity;

/**
 * @类名称： DebugUtils
 */
public class DebugUtils {

	/**
	 * 是否显示调试信息
	 */
	public static boolean isShowDebug(BaseActivity baseActivity) {
		return true;
	}

}
