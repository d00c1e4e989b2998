package com.meldenor.app2.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be turned off with setViewTouchMode(false); pages can
 * still be changed with setCurrentItem (e.g. from tabs).
 */
public class CustomViewPager extends ViewPager {

	private boolean touchEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true: pages follow the finger; false: swiping does nothing. */
	public void setViewTouchMode(boolean touchMode) {
		touchEnabled = touchMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchEnabled && super.onTouchEvent(ev);
	}
}
