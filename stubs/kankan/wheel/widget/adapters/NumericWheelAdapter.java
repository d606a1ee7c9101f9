/*
 * Stand-in for the kankan wheel widget library, which no registry serves.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers minValue..maxValue, each shown through the format, e.g. "%d min".
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		return String.format(format, minValue + index);
	}
}
