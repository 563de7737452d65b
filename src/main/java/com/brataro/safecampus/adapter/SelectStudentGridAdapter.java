/*
 * Reuses SelectStudentAdapter's binding with a grid cell layout; only the layout field differs.
 */
package com.brataro.safecampus.adapter;

import android.content.Context;

import com.brataro.safecampus.R;

/**
 * The picker's grid cells: the same head and name as SelectStudentAdapter, head above name.
 */
public class SelectStudentGridAdapter extends SelectStudentAdapter {

	public SelectStudentGridAdapter(Context context) {
		super(context);
		// Takes effect even though it is set after super(), because layout is read only when rows
		// are inflated.
		layout = R.layout.item_select_studentgrid;
	}
}
