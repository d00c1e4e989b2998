package com.meldenor.app2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton that a click also unchecks again (a plain RadioButton only checks), and that tells
 * its listener of each change made by a click.
 */
public class MRadioButton extends RadioButton {

	/** Told the new state after a click toggled the button. */
	public interface OnCheckChangeListener {
		void onCheckChange(MRadioButton mRadioButton, boolean isChecked);
	}

	private OnCheckChangeListener checkChangeListener;

	public MRadioButton(Context context) {
		super(context);
	}

	public MRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckChangeListener(OnCheckChangeListener listener) {
		checkChangeListener = listener;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
		if (checkChangeListener != null) {
			checkChangeListener.onCheckChange(this, isChecked());
		}
	}
}
