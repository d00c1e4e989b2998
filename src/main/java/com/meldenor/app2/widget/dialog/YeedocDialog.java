package com.meldenor.app2.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meldenor.app2.R;

/**
 * Information dialog with a title, a scrolling text (e.g. a medicine's description) and a 确定
 * button that closes it.
 */
public class YeedocDialog extends Dialog {

	private final TextView titleView;
	private final TextView contentView;

	public YeedocDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.widget_yeedoc_dialog);
		titleView = (TextView) findViewById(R.id.yeedoc_title);
		contentView = (TextView) findViewById(R.id.yeedoc_content);
		findViewById(R.id.yeedoc_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public YeedocDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public YeedocDialog setContent(CharSequence content) {
		contentView.setText(content);
		return this;
	}
}
