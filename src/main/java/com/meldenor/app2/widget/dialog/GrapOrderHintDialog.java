/*
 * Shows a title-less dialog on a transparent window with one message, set from a string resource,
 * and a button that dismisses it.
 */
package com.meldenor.app2.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldenor.app2.R;

/**
 * Tells the result of grabbing an order (a string resource); 我知道了 closes it.
 */
public class GrapOrderHintDialog extends Dialog {

	private final TextView messageView;

	public GrapOrderHintDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the findViewById calls below, which otherwise find
		// nothing.
		setContentView(R.layout.widget_grap_order_hint_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		messageView = (TextView) findViewById(R.id.grap_hint_message);
		findViewById(R.id.grap_hint_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setHintMessage(int messageId) {
		// setText(int) looks up a string resource, so this takes a resource id rather than text.
		messageView.setText(messageId);
	}

	public void showDialog() {
		show();
	}
}
