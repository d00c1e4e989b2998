/*
 * Draws five stars sized by the view's height: onMeasure defaults that height to 16dp and derives
 * the width from it, onDraw rebuilds one shared Path per star through buildStar and fills it
 * orange or grey, and setSelectNum clamps the count and redraws.
 */
package com.meldenor.app2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of five stars for a rating; the first setSelectNum stars are filled.
 */
public class StarView extends View {

	private static final int STARS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();
	private int selectNum;

	public StarView(Context context) {
		super(context);
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Number of filled stars, 0 to 5. */
	public void setSelectNum(int selectNum) {
		// Clamps into 0..STARS, so 7 becomes 5 and -1 becomes 0.
		this.selectNum = Math.max(0, Math.min(selectNum, STARS));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		int h = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int starSize = h - getPaddingTop() - getPaddingBottom();
		// Each of the five stars is followed by a quarter-size gap: with a 48px star and no
		// padding, 48*5*5/4 = 300px wide.
		int w = resolveSize(starSize * STARS * 5 / 4 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = getHeight() - getPaddingTop() - getPaddingBottom();
		if (size <= 0) {
			return;
		}
		float gap = size / 4;
		for (int i = 0; i < STARS; i++) {
			// Star i is centred i*1.25 star sizes right of the left padding; with size 48 and no
			// padding, star 4 is centred at 4*(48+12)+24 = 264.
			buildStar(getPaddingLeft() + i * (size + gap) + size / 2, getPaddingTop() + size / 2, size / 2);
			paint.setColor(i < selectNum ? Color.parseColor("#FFA200") : Color.parseColor("#DDDDDD"));
			canvas.drawPath(star, paint);
		}
	}

	/** A five-pointed star around (cx, cy) with outer radius r. */
	private void buildStar(float cx, float cy, float r) {
		star.reset();
		for (int i = 0; i < 10; i++) {
			// Ten points 36 degrees apart, starting straight up, alternate between outer radius r
			// and inner radius 0.4r.
			double angle = Math.PI / 5 * i - Math.PI / 2;
			float radius = i % 2 == 0 ? r : r * 0.4f;
			float x = cx + (float) (radius * Math.cos(angle));
			float y = cy + (float) (radius * Math.sin(angle));
			if (i == 0) {
				star.moveTo(x, y);
			} else {
				star.lineTo(x, y);
			}
		}
		star.close();
	}
}
