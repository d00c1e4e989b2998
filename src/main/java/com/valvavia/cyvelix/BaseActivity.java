/*
 * Base screen that hides the title bar, loads the layout named "activity_base" through
 * ResourceIDFinder, and offers helpers for a progress dialog and short toast messages.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.ProgressDialogView;

public class BaseActivity extends FragmentActivity {

	private ProgressDialogView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this stays ahead of the
		// layout step.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID("activity_base");
		// A zero or negative ID means the layout was not found, and the screen is then left
		// without content.
		if (layoutID > 0) {

			setContentView(layoutID);

		}
	}

	/**
	 * Must run before showDialog, because showDialog does nothing while the dialog field is null.
	 */
	public void initDialog() {
		dialog = new ProgressDialogView(this);
	}

	public void showDialog(String content) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
			dialog.setText(content);
		}
	}

	public void closeDialog() {
		if (null != dialog) {

			dialog.dismiss();
		}
	}

	public void showMessage(String message) {
		// Appending "" turns a null message into the text "null" instead of passing null to the
		// toast.
		Toast.makeText(this, message + "", Toast.LENGTH_SHORT).show();

	}

}
