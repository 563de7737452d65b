/*
 * Abstract base for wheel adapters: a subclass keeps the context given here and answers how many
 * items there are and the text of each by index.
 */
package com.brataro.safecampus.ui.wheel.widget.adapters;

import android.content.Context;

/**
 * Base of the text wheel adapters: the items are texts, counted by getItemsCount.
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
