package com.meldenor.app2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.widget.fbutton.FButton;

/**
 * TextView drawn like an FButton: a label on a rounded rectangle of the button colour (used for
 * state badges). Takes the same fbButtonColor / fbCornerRadius attributes.
 */
public class FTextView extends TextView {

	private float cornerRadius;

	public FTextView(Context context) {
		super(context);
		init(context, null);
	}

	public FTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FButton);
		int color = a.getColor(R.styleable.FButton_fbButtonColor, Color.parseColor("#22AC38"));
		cornerRadius = a.getDimension(R.styleable.FButton_fbCornerRadius, 4 * getResources().getDisplayMetrics().density);
		a.recycle();
		setButtonColor(color);
	}

	public void setButtonColor(int color) {
		setBackgroundDrawable(FButton.makeBackground(color, cornerRadius));
	}
}
