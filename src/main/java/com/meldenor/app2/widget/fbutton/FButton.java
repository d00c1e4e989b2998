package com.meldenor.app2.widget.fbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.meldenor.app2.R;

/**
 * Flat button: a rounded rectangle filled with the button colour, darker while pressed and grey
 * while disabled. Colour and corner radius come from fbButtonColor / fbCornerRadius in XML or
 * from setButtonColor.
 */
public class FButton extends Button {

	private int buttonColor;
	private float cornerRadius;

	public FButton(Context context) {
		super(context);
		init(context, null);
	}

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FButton);
		buttonColor = a.getColor(R.styleable.FButton_fbButtonColor, Color.parseColor("#22AC38"));
		cornerRadius = a.getDimension(R.styleable.FButton_fbCornerRadius, 4 * getResources().getDisplayMetrics().density);
		a.recycle();
		setBackgroundDrawable(makeBackground(buttonColor, cornerRadius));
	}

	public void setButtonColor(int color) {
		buttonColor = color;
		setBackgroundDrawable(makeBackground(buttonColor, cornerRadius));
	}

	/** The pressed / disabled / normal background for a colour, shared with FTextView. */
	public static Drawable makeBackground(int color, float radius) {
		StateListDrawable states = new StateListDrawable();
		int pressed = Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
		states.addState(new int[] { -android.R.attr.state_enabled }, rounded(Color.parseColor("#B5B5B5"), radius));
		states.addState(new int[] { android.R.attr.state_pressed }, rounded(pressed, radius));
		states.addState(new int[0], rounded(color, radius));
		return states;
	}

	private static GradientDrawable rounded(int color, float radius) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(radius);
		return shape;
	}
}
