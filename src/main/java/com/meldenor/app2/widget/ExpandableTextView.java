package com.meldenor.app2.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bold title followed by a text, cut to three lines with a 展开 / 收起 link below when it is
 * longer. With an empty text the whole view is gone.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;

	private final TextView textView;
	private final TextView toggleView;
	private boolean expanded;
	/** set by setText: the next measure decides whether the text needs the link */
	private boolean relayout;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		textView = new TextView(context);
		textView.setTextSize(14);
		textView.setTextColor(Color.parseColor("#666666"));
		textView.setEllipsize(TextUtils.TruncateAt.END);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleView = new TextView(context);
		toggleView.setTextSize(14);
		toggleView.setTextColor(Color.parseColor("#22AC38"));
		toggleView.setGravity(Gravity.RIGHT);
		toggleView.setVisibility(GONE);
		toggleView.setOnClickListener(this);
		addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows title (bold) and content collapsed; hides the view when content is empty. */
	public void setText(String title, String content) {
		if (TextUtils.isEmpty(content)) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		SpannableString text = new SpannableString(title + content);
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(text);
		expanded = false;
		relayout = true;
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		toggleView.setText(expanded ? "收起" : "展开");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!relayout) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		toggleView.setVisibility(GONE);
		textView.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (textView.getLineCount() > COLLAPSED_LINES) {
			textView.setMaxLines(COLLAPSED_LINES);
			toggleView.setText("展开");
			toggleView.setVisibility(VISIBLE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
