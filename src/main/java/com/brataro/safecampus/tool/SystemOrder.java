/*
 * Small static helpers for the keyboard, unit conversion and the app's version, reading display
 * and package data from the given context or the app instance.
 */
package com.brataro.safecampus.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brataro.safecampus.SafeCampusApp;

public class SystemOrder {

	/**
	 * Hides the soft keyboard of the activity's focused view, if any.
	 */
	public static void HideInputMode(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * dp to pixels on the app's display, rounded.
	 */
	public static int dip2px(float dp) {
		float density = SafeCampusApp.getInstance().getResources().getDisplayMetrics().density;
		// Example: 10 dp at density 1.5 gives 15 px; 9 dp gives 13.5, which rounds to 14.
		return Math.round(dp * density);
	}

	/**
	 * A dimen resource in sp, the unit TextView.setTextSize(float) takes.
	 */
	public static float getXmlDef(Context context, int id) {
		// getDimension returns pixels, and dividing by scaledDensity turns them back into sp, so a
		// 24 px dimen at a scaledDensity of 2 gives 12.
		return context.getResources().getDimension(id) / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * The app's version name; null when the package manager does not know the app.
	 */
	public static String getAppInfo() {
		Context context = SafeCampusApp.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
