// Stand-in for trinea android-common's StringUtils: the one check the app uses.
package cn.trinea.android.common.util;

public class StringUtils {
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
