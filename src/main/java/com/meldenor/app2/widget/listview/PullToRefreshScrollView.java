/*
 * Supplies PullToRefreshBase with a plain ScrollView as the view being refreshed, and tells it
 * when a pull may begin: a pull from the start when the content is scrolled to the top, and a pull
 * from the end when it is scrolled to the bottom.
 */
package com.meldenor.app2.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView; the content declared inside this view in XML goes into
 * the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// Counts as the bottom once scrollY reaches the child's height minus the viewport height.
		// For example, a 1500 px child in a 600 px view is ready from 900 on. An empty ScrollView
		// counts as ready.
		return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
