/*
 * Adds nothing to ViewPager; the two-argument constructor lets a layout file inflate it.
 */
package com.brataro.safecampus.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The notice tab's pager: a ViewPager whose pages are chosen by the titles or by swiping.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
