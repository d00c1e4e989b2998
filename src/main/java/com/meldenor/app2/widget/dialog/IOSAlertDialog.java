package com.meldenor.app2.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meldenor.app2.R;

/**
 * Alert in the iOS style: an optional title, an optional message, the prompt text and one or two
 * buttons side by side. Built in the chain new IOSAlertDialog(ctx).builder().setTitle(..)...show();
 * setShowMsg and setPrompt_content_value may come before builder(). A button first closes the
 * dialog, then runs its listener, so the listener may show the dialog again. With no button set,
 * one 确定 button closes it. setData keeps a value for the listeners to read back.
 */
public class IOSAlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView txtTitle, txtMsg, txtPrompt, btnNeg, btnPos;
	private View lineBtn;
	private boolean showMsg = true;
	private boolean showPosBtn, showNegBtn;
	private String promptContent;
	private Object data;

	public IOSAlertDialog(Context context) {
		this.context = context;
	}

	/** Makes the dialog; the setters after it fill it in. */
	public IOSAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_ios_alert_dialog, null);
		txtTitle = (TextView) view.findViewById(R.id.ios_alert_title);
		txtMsg = (TextView) view.findViewById(R.id.ios_alert_msg);
		txtPrompt = (TextView) view.findViewById(R.id.ios_alert_prompt);
		btnNeg = (TextView) view.findViewById(R.id.ios_alert_neg);
		btnPos = (TextView) view.findViewById(R.id.ios_alert_pos);
		lineBtn = view.findViewById(R.id.ios_alert_line_btn);
		txtTitle.setVisibility(View.GONE);
		txtMsg.setVisibility(View.GONE);
		setPrompt_content_value(promptContent);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public IOSAlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public IOSAlertDialog setTitleGravity(int gravity) {
		txtTitle.setGravity(gravity);
		return this;
	}

	/** The message line under the title; shown only when not empty and setShowMsg(false) was not called. */
	public IOSAlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		updateMsgVisibility();
		return this;
	}

	public IOSAlertDialog setMsgColor(int color) {
		txtMsg.setTextColor(color);
		return this;
	}

	public IOSAlertDialog setMsgGravity(int gravity) {
		txtMsg.setGravity(gravity);
		return this;
	}

	public void setShowMsg(boolean showMsg) {
		this.showMsg = showMsg;
		if (txtMsg != null) {
			updateMsgVisibility();
		}
	}

	private void updateMsgVisibility() {
		txtMsg.setVisibility(showMsg && !TextUtils.isEmpty(txtMsg.getText()) ? View.VISIBLE : View.GONE);
	}

	/** The main text of the alert; hidden when empty. */
	public IOSAlertDialog setPrompt_content_value(String content) {
		promptContent = content;
		if (txtPrompt != null) {
			txtPrompt.setText(content);
			txtPrompt.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public IOSAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public IOSAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		setButton(btnPos, TextUtils.isEmpty(text) ? "确定" : text, listener);
		return this;
	}

	public IOSAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		setButton(btnNeg, TextUtils.isEmpty(text) ? "取消" : text, listener);
		return this;
	}

	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void show() {
		if (!showPosBtn && !showNegBtn) {
			setPositiveButton(null, null);
		}
		btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		lineBtn.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
