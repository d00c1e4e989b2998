package com.meldenor.app2.widget;

import com.meldenor.app2.widget.wheelview.WheelView;

/**
 * Told each time the row in the middle of a wheel changes, by scrolling or by setCurrentItem.
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel that changed
	 * @param oldValue the index it showed before
	 * @param newValue the index it shows now
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
