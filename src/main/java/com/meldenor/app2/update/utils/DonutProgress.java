/*
 * Draws a download progress ring. setProgress clamps the percent and asks for a redraw. onMeasure
 * asks for a 100dp square unless the parent decides the size. onDraw centres a circle on the
 * smaller side, draws a full grey track, then draws a green arc from the top for the part done,
 * with the percent text centred. One Paint serves both ring colours and is recoloured before each
 * arc.
 */
package com.meldenor.app2.update.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of the update download: a grey ring, a green arc for the part done (0 to 100)
 * and the percentage in the middle.
 */
public class DonutProgress extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(8 * density);
		textPaint.setColor(Color.parseColor("#22AC38"));
		textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Percent done, 0 to 100. */
	public void setProgress(int progress) {
		// Clamping keeps the sweep between 0 and 360 degrees; for example 130 becomes 100 and -5
		// becomes 0.
		this.progress = Math.max(0, Math.min(progress, 100));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 100dp in pixels, for example 300 at density 3. resolveSize keeps this under an AT_MOST
		// limit and takes an EXACTLY size as given.
		int size = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke straddles the oval edge, so insetting by half its width keeps the ring inside
		// the view.
		float inset = ringPaint.getStrokeWidth() / 2;
		float diameter = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - diameter) / 2, top = (getHeight() - diameter) / 2;
		oval.set(left, top, left + diameter, top + diameter);
		ringPaint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.parseColor("#22AC38"));
		// A start angle of -90 puts the arc's start at twelve o'clock; for example 25 percent
		// sweeps 90 degrees clockwise to three o'clock.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);
		// Moving the baseline by half of ascent plus descent puts the text's vertical middle on
		// the view centre.
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
	}
}
