package com.meldenor.app2.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meldenor.app2.R;

/**
 * Shows a sample picture (how an upload should look); the 关闭 button or a tap on the picture
 * closes it.
 */
public class SamplechartDialog extends Dialog implements View.OnClickListener {

	public SamplechartDialog(Context context, int theme, Integer imageResId) {
		super(context, theme);
		setContentView(R.layout.widget_samplechart_dialog);
		ImageView image = (ImageView) findViewById(R.id.samplechart_image);
		image.setImageResource(imageResId);
		image.setOnClickListener(this);
		findViewById(R.id.samplechart_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
