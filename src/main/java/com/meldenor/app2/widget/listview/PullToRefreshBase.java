package com.meldenor.app2.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Wraps a scrollable view T between a header line and a footer line. Dragging T down at its top
 * (or, in Mode.BOTH, up at its end) further than the line's height and letting go starts a
 * refresh and calls the listener; the caller ends it with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh. */
	public enum Mode {
		/** no pulling; setRefreshing still calls the listener */
		DISABLED,
		/** pull down at the top only */
		PULL_FROM_START,
		/** pull down at the top and up at the end */
		BOTH
	}

	/** Called for a refresh from either end. */
	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the end the refresh was pulled from. */
	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private FrameLayout refreshableViewWrapper;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private int loadingHeight;
	private int touchSlop;
	private Scroller scroller;

	private Mode mode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private boolean beingDragged;
	/** true while the pull or refresh is at the top */
	private boolean fromStart = true;
	private float initialY, lastY;

	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		loadingHeight = (int) (50 * getResources().getDisplayMetrics().density);

		headerLayout = new LoadingLayout(context, true, loadingHeight);
		footerLayout = new LoadingLayout(context, false, loadingHeight);
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingHeight));
		super.addView(refreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(footerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingHeight));
		// header and footer sit outside the visible area until scrolled in
		setPadding(0, -loadingHeight, 0, -loadingHeight);
	}

	/** Creates the wrapped view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when T shows its first content, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when T shows its last content, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	/** The frame holding the wrapped view; subclasses put an empty view in it. */
	protected FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	/** Children declared inside this view in XML go into the wrapped view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("the refreshable view takes no children");
		}
	}

	/** The touch listener goes to the wrapped view, which gets the touches. */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		refreshableView.setOnTouchListener(l);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the header as refreshing and calls the listener as for a pull down. */
	public void setRefreshing() {
		if (!refreshing) {
			fromStart = true;
			startRefreshing();
		}
	}

	/** Ends a refresh: hides the header or footer again. */
	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.reset();
		footerLayout.reset();
		if (!beingDragged) {
			smoothScrollTo(0);
		}
	}

	/** Sets the labels of both the header and the footer. */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				headerLayout.setPullLabel(label);
				footerLayout.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				headerLayout.setRefreshingLabel(label);
				footerLayout.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				headerLayout.setReleaseLabel(label);
				footerLayout.setReleaseLabel(label);
			}

			public void setTextTypeface(Typeface tf) {
				headerLayout.setTextTypeface(tf);
				footerLayout.setTextTypeface(tf);
			}

			public void setLastUpdatedLabel(CharSequence label) {
				headerLayout.setLastUpdatedLabel(label);
				footerLayout.setLastUpdatedLabel(label);
			}

			public void setLoadingDrawable(Drawable drawable) {
				headerLayout.setLoadingDrawable(drawable);
				footerLayout.setLoadingDrawable(drawable);
			}
		};
	}

	private void startRefreshing() {
		refreshing = true;
		if (fromStart) {
			headerLayout.refreshing();
		} else {
			footerLayout.refreshing();
		}
		if (mode != Mode.DISABLED) {
			smoothScrollTo(fromStart ? -loadingHeight : loadingHeight);
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** Starts a drag once the finger moved past the touch slop towards a ready end. */
	private boolean checkStartDrag(MotionEvent event) {
		float dy = event.getY() - lastY;
		if (Math.abs(dy) <= touchSlop) {
			return false;
		}
		if (dy > 0 && isReadyForPullStart()) {
			fromStart = true;
		} else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
			fromStart = false;
		} else {
			return false;
		}
		beingDragged = true;
		scroller.forceFinished(true);
		initialY = lastY = event.getY();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			beingDragged = false;
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkStartDrag(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// reached when no child took the touch, e.g. over an empty view
			lastY = event.getY();
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (beingDragged) {
				lastY = event.getY();
				pullEvent();
				return true;
			}
			return checkStartDrag(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				LoadingLayout layout = fromStart ? headerLayout : footerLayout;
				if (layout.isReleaseShown()) {
					startRefreshing();
				} else {
					layout.reset();
					smoothScrollTo(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void pullEvent() {
		int scroll;
		if (fromStart) {
			scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
		} else {
			scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
		}
		scrollTo(0, scroll);
		(fromStart ? headerLayout : footerLayout).onHeadScroll(Math.abs(scroll));
	}

	private void smoothScrollTo(int y) {
		scroller.forceFinished(true);
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	/** The header or footer line: shows the pull, release or refreshing label. */
	static class LoadingLayout extends TextView implements ILoadingLayout, HeadScrollListener {
		private final int threshold;
		private CharSequence pullLabel, releaseLabel, refreshingLabel, lastUpdatedLabel;
		/** the state label currently on display */
		private CharSequence shownLabel;
		private boolean releaseShown;

		LoadingLayout(Context context, boolean start, int threshold) {
			super(context);
			this.threshold = threshold;
			setGravity(Gravity.CENTER);
			setTextColor(Color.GRAY);
			setTextSize(14);
			setPullLabel(start ? "下拉刷新" : "上拉加载更多");
			setReleaseLabel(start ? "松开刷新" : "松开加载");
			setRefreshingLabel(start ? "正在刷新..." : "正在加载...");
			reset();
		}

		/** margin: how far the line has been pulled into view */
		public void onHeadScroll(int margin) {
			boolean release = margin >= threshold;
			if (release != releaseShown) {
				releaseShown = release;
				show(release ? releaseLabel : pullLabel);
			}
		}

		boolean isReleaseShown() {
			return releaseShown;
		}

		void reset() {
			releaseShown = false;
			show(pullLabel);
		}

		void refreshing() {
			releaseShown = false;
			show(refreshingLabel);
		}

		private void show(CharSequence label) {
			shownLabel = label;
			setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
		}

		public void setPullLabel(CharSequence pullLabel) {
			boolean pullShown = this.pullLabel == shownLabel;
			this.pullLabel = pullLabel;
			if (pullShown) {
				show(pullLabel);
			}
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}

		public void setTextTypeface(Typeface tf) {
			setTypeface(tf);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
			if (shownLabel != null) {
				show(shownLabel);
			}
		}

		public void setLoadingDrawable(Drawable drawable) {
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}
}
