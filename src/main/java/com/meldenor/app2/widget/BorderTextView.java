package com.meldenor.app2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView framed by a rounded border; the text takes the border colour (used for state labels
 * such as 审核中 / 审核通过).
 */
public class BorderTextView extends TextView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public BorderTextView(Context context) {
		super(context);
		init();
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(getCurrentTextColor());
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		setTextColor(color);
		invalidate();
	}

	/** Border width in pixels. */
	public void setBorderWidth(int width) {
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = borderPaint.getStrokeWidth() / 2;
		// the canvas may be scrolled by the TextView
		rect.set(getScrollX() + half, getScrollY() + half, getScrollX() + getWidth() - half, getScrollY() + getHeight() - half);
		float radius = 4 * getResources().getDisplayMetrics().density;
		canvas.drawRoundRect(rect, radius, radius, borderPaint);
	}
}
