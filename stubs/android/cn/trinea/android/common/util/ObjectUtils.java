// Stand-in for trinea android-common's ObjectUtils: null-safe equality.
package cn.trinea.android.common.util;

public class ObjectUtils {
	public static boolean isEquals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
