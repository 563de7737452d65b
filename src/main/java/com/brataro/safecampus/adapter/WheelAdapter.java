/*
 * Provides a wheel widget's items as text by index, along with the item count and the longest item
 * length.
 */
package com.brataro.safecampus.adapter;

public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets the item at the specified index
	 * @param index the item index
	 * @return the wheel item text
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum length of text items
	 * @return the maximum length of text items
	 */
	public int getMaximumLength();
}
