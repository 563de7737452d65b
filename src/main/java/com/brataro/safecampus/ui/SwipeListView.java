package com.brataro.safecampus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The places lists of AreaSetActivity: a ListView whose rows carry their own delete control.
 */
public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
