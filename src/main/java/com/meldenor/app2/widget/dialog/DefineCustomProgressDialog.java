/*
 * Builds a title-less loading dialog from widget_progress_dialog on a transparent window that
 * outside touches do not close; setMessage fills or hides its message line and returns the dialog,
 * so the call can be chained into show().
 */
package com.meldenor.app2.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meldenor.app2.R;

/**
 * Small loading dialog: a spinner with a message under it, e.g.
 * DefineCustomProgressDialog.createDialog(this).setMessage("加载中...").show().
 */
public class DefineCustomProgressDialog extends Dialog {

	public DefineCustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_progress_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	public static DefineCustomProgressDialog createDialog(Context context) {
		return new DefineCustomProgressDialog(context);
	}

	/** The text under the spinner; none when empty. */
	public DefineCustomProgressDialog setMessage(String message) {
		TextView text = (TextView) findViewById(R.id.progress_dialog_message);
		text.setText(message);
		// Null or empty text collapses the line with GONE, so no blank space is left under the
		// spinner.
		text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		return this;
	}
}
