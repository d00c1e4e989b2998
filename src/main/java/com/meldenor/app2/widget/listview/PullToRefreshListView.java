package com.meldenor.app2.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh around a ListView, with an empty view (a text, a view or a layout) shown in
 * place of the list while its adapter is empty.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private View emptyView;
	private TextView emptyTextView;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		// the XML id and visibility stay with this wrapper
		listView.setId(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		// an empty, unselectable first row (where the library keeps its loading header): the callers
		// count data rows from position 1
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		int last = list.getLastVisiblePosition();
		if (last < count - 1) {
			return false;
		}
		View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
		return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/** Shows text while the list is empty. */
	public void setEmptyText(String text) {
		if (emptyTextView == null) {
			emptyTextView = new TextView(getContext());
			emptyTextView.setGravity(Gravity.CENTER);
			emptyTextView.setTextColor(Color.GRAY);
			emptyTextView.setTextSize(15);
		}
		emptyTextView.setText(text);
		setEmptyText(emptyTextView);
	}

	/** Shows a view while the list is empty; null removes the empty view. */
	public void setEmptyText(View view) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (emptyView != null) {
			wrapper.removeView(emptyView);
		}
		emptyView = view;
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			wrapper.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(view);
	}

	/** Shows an inflated layout while the list is empty. */
	public void setEmptyView(int layoutResId) {
		setEmptyText(LayoutInflater.from(getContext()).inflate(layoutResId, getRefreshableViewWrapper(), false));
	}

	/** The list inside: its own setEmptyView goes through the wrapper's frame. */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyText(emptyView);
		}

		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
