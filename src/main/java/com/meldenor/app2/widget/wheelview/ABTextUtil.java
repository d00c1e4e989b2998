package com.meldenor.app2.widget.wheelview;

/**
 * Emptiness checks used by the wheel view's helpers (ABIOUtil).
 */
public class ABTextUtil {

	/**
	 * 数组是否为空: null or no element
	 */
	public static boolean isEmpty(Object[] objs) {
		return null == objs || objs.length <= 0;
	}
}
