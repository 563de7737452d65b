// Stand-in for the Umeng push SDK: handles a tap on a push notification. The stand-in posts no
// notifications and has no browser or page to go to, so the base methods open nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	public void dismissNotification(Context context, UMessage msg) {
	}

	public void launchApp(Context context, UMessage msg) {
	}

	public void openActivity(Context context, UMessage msg) {
	}

	public void openUrl(Context context, UMessage msg) {
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	public void autoUpdate(Context context, UMessage msg) {
	}
}
