/*
 * Edits the current clinic's name. The field is prefilled from the clinic_name intent extra.
 * Saving checks the trimmed input, writes it into the application-wide clinic bean and sends that
 * bean to the server. On success it posts event 105 so listening screens reload, then closes; on
 * either failure path the bean's old name is restored.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class ClinicNameActivity extends BaseActivity implements View.OnClickListener {
	protected static final int SAVE_FAIL = 1;

	protected static final int SAVE_SUCESS = 0;

	private ImageButton ib_back;

	private TextView tv_title;
	private TextView ib_ok;
	private EditText et_phone;

	private ClinicBean clinicBean;
	private String access_token;
	private String clinic_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		ib_ok = (TextView) findViewById(R.id.ib_ok);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
	}

	@Override
	protected void initView() {
		tv_title.setText("设置诊所名称");
		et_phone.setHint("诊所名称");
		ib_ok.setVisibility(View.VISIBLE);
		// Kept as the baseline for the unchanged-name check and as the value restored on failure.
		clinic_name = getIntent().getStringExtra("clinic_name");
		et_phone.setText(clinic_name == null ? "" : clinic_name);
		// The same instance that MyApplication holds, so setName below changes the name seen by
		// every screen.
		clinicBean = MyApplication.getInstance().clinicBean;
		access_token = MyApplication.getInstance().loginBean.getAccess_token();
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		ib_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_ok:
			saveData();
			break;
		}
	}

	private void saveData() {

		String name = et_phone.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			ToastUtils.showMessage("诊所名称不能为空", this);
		} else {
			// Without the extra, clinic_name is null, so any non-empty name counts as a change.
			if (!name.equals(clinic_name)) {
				// The dialog opens before the network check, which is why the offline branch also
				// stops it.
				ToastUtils.startProgressDialog(ClinicNameActivity.this, "正在处理，请稍后...");
				// A result of 0 is handled as no connection.
				if (TUtils.getNetType(this) != 0) {
					// Set before the call because updateClinic sends the whole bean, not just the
					// name.
					clinicBean.setName(name);
					NetworkTask.getInstance().updateClinic(clinicBean, access_token, new ResponseCallback<ClinicBean>(
							new TypeToken<JsonBean<ClinicBean>>() {
							}.getType()) {
						@Override
						public void onSuccess(ClinicBean obj) {
							ToastUtils.showMessage("诊所名称修改成功", getApplicationContext());
							EventBus.getDefault().post(105);
							finish();
						}

						@Override
						public void onFail(String status, String msg) {
							// Reverting keeps the shared bean from holding a name that the server
							// did not accept.
							clinicBean.setName(clinic_name);
							ToastUtils.showMessage("诊所名称修改失败", getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							clinicBean.setName(clinic_name);
							ToastUtils.showMessage("诊所名称修改失败", getApplicationContext());
						}

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							ToastUtils.stopProgressDialog();
						}
					});
				} else {
					ToastUtils.showMessage("未连接网络", this);
					ToastUtils.stopProgressDialog();
				}
			} else {
				ToastUtils.showMessage("诊所名称没有改变", this);
			}
		}
	}

}
