// Stand-in for the Umeng update SDK: an update service that finds no update and so shows no dialog.
package com.umeng.update;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	public static final int STATUS_UPDATE = 0;
	public static final int STATUS_NO_UPDATE = 1;

	private static boolean checkConfig = true;
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateCheckConfig(boolean check) {
		checkConfig = check;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		if (checkConfig && context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Log.e("UmengUpdateAgent", "the update check needs android.permission.INTERNET");
		}
	}

	public static void forceUpdate(Context context) {
		update(context);
		final UmengUpdateListener listener = updateListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			});
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					// Gets Android's button code (BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2), not
					// Umeng's UpdateStatus values.
					dialogListener.onClick(which);
				}
			}
		};
		// The text is fixed and the response is unused, while Umeng's dialog shows the update's
		// details.
		new AlertDialog.Builder(context).setMessage("发现新版本").setPositiveButton("更新", buttons)
				.setNegativeButton("以后再说", buttons).show();
	}
}
