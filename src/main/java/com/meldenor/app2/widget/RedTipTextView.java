package com.meldenor.app2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a red dot at its top right corner that tells of something new. The dot has two
 * states, RED_TIP_VISIBLE (1) and RED_TIP_GONE (2), set with setVisibility2; setVisibility also
 * takes these two values (the view's own visibilities are 0, 4 and 8), and getVisibility gives 1
 * while the view is visible with its dot shown.
 */
public class RedTipTextView extends TextView {

	public static final int RED_TIP_VISIBLE = 1;
	public static final int RED_TIP_GONE = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean tipShown;

	public RedTipTextView(Context context) {
		super(context);
		paint.setColor(Color.RED);
	}

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	/** RED_TIP_VISIBLE shows the dot, RED_TIP_GONE hides it. */
	public void setVisibility2(int tipState) {
		tipShown = tipState == RED_TIP_VISIBLE;
		invalidate();
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == RED_TIP_VISIBLE || visibility == RED_TIP_GONE) {
			setVisibility2(visibility);
		} else {
			super.setVisibility(visibility);
		}
	}

	@Override
	public int getVisibility() {
		int visibility = super.getVisibility();
		return visibility == VISIBLE && tipShown ? RED_TIP_VISIBLE : visibility;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipShown) {
			float radius = 4 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getScrollX() + getWidth() - radius, getScrollY() + radius, radius, paint);
		}
	}
}
