package com.meldenor.app2.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, one per page: the page title, or the view the adapter makes when
 * it is a CustomViewProvider. A tap selects the page; an indicator line under the tabs follows the
 * swiping, and the row scrolls to keep the current tab in sight. Once setViewPager has run, the
 * pager's page changes go to this strip, which passes them on to setOnPageChangeListener's
 * listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Adapters implement this to make their own tab views. */
	public interface CustomViewProvider {
		View getCustomView(int position);

		/** Called when the page of this tab becomes the selected one. */
		void onPageSelect(int position, View view);
	}

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PageListener pageListener = new PageListener();
	private ViewPager.OnPageChangeListener delegatePageListener;
	private ViewPager pager;

	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;
	private int lastScrollX;

	private int indicatorColor = 0xFF22AC38;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private final int dividerWidth;
	private final int dividerPadding;
	private final int tabPadding;
	private final int scrollOffset;
	private int textSize = 14;
	private Typeface tabTypeface;
	private int tabTypefaceStyle = Typeface.NORMAL;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (1 * density);
		dividerWidth = Math.max(1, (int) (1 * density));
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (12 * density);
		scrollOffset = (int) (52 * density);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the tabs from the pager's adapter; call it again after the adapter changed. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(pageListener);
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (adapter instanceof CustomViewProvider) {
				tab = ((CustomViewProvider) adapter).getCustomView(i);
			} else {
				TextView text = new TextView(getContext());
				text.setText(adapter.getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				text.setSingleLine();
				tab = text;
			}
			addTab(i, tab);
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		updateTabStyles();
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			if (tab instanceof TextView) {
				TextView text = (TextView) tab;
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				text.setTypeface(tabTypeface, tabTypefaceStyle);
				text.setTextColor(i == selectedPosition ? indicatorColor : textColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();
		View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
		}
	}

	/** Gets the page changes of the pager once setViewPager has run. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	/** Colour of the indicator line and of the selected tab's title. */
	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		updateTabStyles();
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	/** Title size in sp, typeface (null: default) and style of the tab titles. */
	public void setTextSizeTypeface(int textSize, Typeface typeface, int style) {
		this.textSize = textSize;
		tabTypeface = typeface;
		tabTypefaceStyle = style;
		updateTabStyles();
	}

	/** Height in pixels of the thin line under all tabs. */
	public void setUnderlineHeight(int height) {
		underlineHeight = height;
		invalidate();
	}

	/** Height in pixels of the line under the current tab. */
	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			if (pager.getAdapter() instanceof CustomViewProvider && position < tabsContainer.getChildCount()) {
				((CustomViewProvider) pager.getAdapter()).onPageSelect(position, tabsContainer.getChildAt(position));
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
