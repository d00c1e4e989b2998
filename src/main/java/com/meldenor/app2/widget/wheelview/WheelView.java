package com.meldenor.app2.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.meldenor.app2.adapter.AbstractWheelTextAdapter;
import com.meldenor.app2.adapter.WheelViewAdapter;
import com.meldenor.app2.widget.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a vertical list of rows of which an odd number is visible; the row between the
 * two lines in the middle is the current item. Scrolling snaps to a row, and each change of the
 * current item is reported to the listeners. Rows come from a WheelViewAdapter, or from a list of
 * strings given to setItems.
 */
public class WheelView extends ScrollView {

	/** Told the index and text of the current item each time it changes. */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout itemsLayout;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private OnWheelViewListener onWheelViewListener;
	private WheelViewAdapter adapter;
	private Drawable foreground;
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;
	/** set while the scroll position still has to be moved to the current item */
	private boolean pendingScroll;

	/** After a touch ends: once the scrolling has stopped, centres the current item. */
	private final Runnable snapTask = new Runnable() {
		private int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			if (itemHeight > 0 && y != currentItem * itemHeight) {
				smoothScrollTo(0, currentItem * itemHeight);
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout);
		linePaint.setColor(Color.parseColor("#22AC38"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	/** Shows the strings as rows. */
	public void setItems(List<String> items) {
		setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items));
	}

	/** Number of rows shown, odd, so that one row is in the middle. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	/** Number of rows shown above and below the current one. */
	public void setOffset(int offset) {
		setVisibleItems(offset * 2 + 1);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves the wheel to the row at index, clamped to the rows there are. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			changeCurrentItem(index);
		}
		scrollToCurrent();
	}

	/** Same as setCurrentItem. */
	public void setSeletion(int position) {
		setCurrentItem(position);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** A drawable laid over the whole wheel, e.g. a fade towards the edges. */
	public void setWheelForeground(int resource) {
		foreground = getResources().getDrawable(resource);
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void rebuild() {
		itemsLayout.removeAllViews();
		itemHeight = 0;
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int padding = visibleItems / 2;
		for (int i = 0; i < padding; i++) {
			addItem(adapter.getEmptyItem(null, itemsLayout));
		}
		for (int i = 0; i < count; i++) {
			addItem(adapter.getItem(i, null, itemsLayout));
		}
		for (int i = 0; i < padding; i++) {
			addItem(adapter.getEmptyItem(null, itemsLayout));
		}
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollToCurrent();
	}

	private void addItem(View item) {
		itemsLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void scrollToCurrent() {
		if (itemHeight > 0 && !isLayoutRequested()) {
			scrollTo(0, currentItem * itemHeight);
		} else {
			pendingScroll = true;
			requestLayout();
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
		if (onWheelViewListener != null) {
			CharSequence text = adapter instanceof AbstractWheelTextAdapter
					? ((AbstractWheelTextAdapter) adapter).getItemText(index) : null;
			onWheelViewListener.onSelected(index, text == null ? null : text.toString());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemsLayout.getChildCount() > 0) {
			View first = itemsLayout.getChildAt(0);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			first.measure(unspecified, unspecified);
			itemHeight = first.getMeasuredHeight();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * visibleItems, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingScroll && itemHeight > 0) {
			pendingScroll = false;
			scrollTo(0, currentItem * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!pendingScroll && itemHeight > 0) {
			int index = Math.max(0, Math.min(Math.round((float) t / itemHeight), getItemsCount() - 1));
			if (index != currentItem) {
				changeCurrentItem(index);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(snapTask);
			postDelayed(snapTask, 50);
		}
		return handled;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (itemHeight == 0) {
			return;
		}
		// the canvas is in content coordinates here: the visible part starts at getScrollY()
		int top = getScrollY();
		if (foreground != null) {
			foreground.setBounds(0, top, getWidth(), top + getHeight());
			foreground.draw(canvas);
		}
		int lineTop = top + itemHeight * (visibleItems / 2);
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineTop + itemHeight, getWidth(), lineTop + itemHeight, linePaint);
	}
}
