/*
 * A Dialog subclass that builds its whole layout in the constructor: a white rounded card holding
 * a spinner and a label side by side, on a transparent window. setText only changes that label, so
 * it can be called before or after show().
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框：转圈加一行文字，点外面不会关闭。
 */
public class ProgressDialogView extends Dialog {

    private TextView textView;

    public ProgressDialogView(Context context) {
        super(context);
        // This must come before setContentView below, because a window feature cannot be requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates rather than rounds. At density 1.5, 16dp becomes 24 px and the 36dp
        // spinner becomes 54 px.
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(background);
        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(15);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // The transparent window lets the card's rounded corners show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside touches are blocked. setCancelable is left at its default, so the back key
        // can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
