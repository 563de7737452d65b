/*
 * Exposes the inclusive range minValue..maxValue to a wheel picker as decimal strings.
 */
package com.brataro.safecampus.adapter;

/**
 * Wheel items for the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Inclusive: 1..12 gives 12 items, and getItem(0) is "1".
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Takes the longer end in characters: -5..10 gives 2, counting the minus sign.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
