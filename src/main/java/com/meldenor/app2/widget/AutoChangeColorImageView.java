package com.meldenor.app2.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView (used as an icon button) whose picture darkens while it is pressed.
 */
public class AutoChangeColorImageView extends ImageView {

	public AutoChangeColorImageView(Context context) {
		super(context);
	}

	public AutoChangeColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
