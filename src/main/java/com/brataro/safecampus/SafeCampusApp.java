/*
 * Sets up process-wide state when the application starts. It records itself and its package name
 * in static fields, stores the screen size in StaticData, and initializes both image loaders. It
 * then sets up the push agent with its notification click handler and starts RongIM only in the
 * main process.
 */
package com.brataro.safecampus;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.brataro.safecampus.globe.StaticData;
import com.brataro.safecampus.tool.CustomNotificationHandler;
import com.brataro.safecampus.utils.ImageManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

import io.rong.imkit.RongIM;

public class SafeCampusApp extends Application {

	private static SafeCampusApp instance;

	public static String packageName;

	public PushAgent mPushAgent;

	public static SafeCampusApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		packageName = getPackageName();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		StaticData.SCREEN_WIDTH = dm.widthPixels;
		StaticData.SCREEN_HEIGHT = dm.heightPixels;

		ImageManager.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setNotificationClickHandler(new CustomNotificationHandler());

		// Application.onCreate runs in every process of the app; only the process named after the
		// package initializes RongIM, and a null process name skips it.
		if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
			RongIM.init(this);
		}
	}

	/**
	 * Finds the current pid among the running app processes and returns that process's name, or
	 * null when none matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}
}
