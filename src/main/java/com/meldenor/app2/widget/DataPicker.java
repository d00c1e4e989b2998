package com.meldenor.app2.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meldenor.app2.widget.wheelview.WheelView;

import java.util.List;

/**
 * Wheel of strings (years, months) for the income date picker; reports the text of the row the
 * user scrolls to.
 */
public class DataPicker extends WheelView {

	/** Told the text of the row that became current. */
	public interface onSelectListener {
		void onSelect(String text);
	}

	public DataPicker(Context context) {
		super(context);
	}

	public DataPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the strings with the last one (the latest year or month) selected. */
	public void setData(List<String> data) {
		setData(data, data.size() - 1);
	}

	/** Shows the strings with the one at selected selected. */
	public void setData(List<String> data, int selected) {
		setItems(data);
		setCurrentItem(selected);
	}

	public void setOnSelectListener(final onSelectListener listener) {
		setOnWheelViewListener(listener == null ? null : new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				listener.onSelect(item);
			}
		});
	}
}
