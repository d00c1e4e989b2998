package com.meldenor.app2.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.meldenor.app2.R;

import java.util.List;

/**
 * Lists the phone numbers of a contact that has several; the one tapped goes, without spaces,
 * into the given EditText and the dialog closes.
 */
public class PhoneDialog extends Dialog {

	public PhoneDialog(Context context, int theme, final List<String> phoneList, final EditText editText) {
		super(context, theme);
		setContentView(R.layout.widget_phone_dialog);
		ListView listView = (ListView) findViewById(R.id.phone_dialog_list);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, phoneList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editText.setText(phoneList.get(position).replace(" ", ""));
				dismiss();
			}
		});
	}
}
