/*
 * Builds a small untitled progress dialog in code, with no layout resource.
 */
package com.brataro.safecampus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: a spinner and "加载中..." shown while a screen waits for the server.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		// Must be called before setContentView, because Android throws when a window feature is
		// requested after the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, for example 32 px at density 2; the same value also spaces the label
		// from the spinner.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// Touches outside do not dismiss it, but the back key still cancels it, since
		// setCancelable is left at its default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
