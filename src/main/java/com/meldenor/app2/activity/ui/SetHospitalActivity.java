/*
 * Lets a doctor edit their hospital name with live suggestions and save it. Each text change
 * requests matching hospitals, and a reply is shown only if the field still holds the key it was
 * sent for. Picking a suggestion fills the field, which starts another search. Saving asks for
 * confirmation, then sends the whole doctor profile with the new hospital; on success it posts the
 * returned DoctorBean on EventBus and closes.
 */
package com.meldenor.app2.activity.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.HospitalAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.HospitalBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SetHospitalActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

	private EditText et_hospital;
	private ImageView ib_back;
	private TextView tv_title;
	private TextView ib_ok;
	private DoctorBean doctorBean;
	/**
	 * Replaced by the server's list on each reply that still matches the field.
	 */
	private List<HospitalBean> hospitalBeans = new ArrayList<HospitalBean>();
	private ListView list_hospital;
	private HospitalAdapter adapter;
	private HospitalBean hospitalBean;
	private LinearLayout ll_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_hospital);

		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		et_hospital = (EditText) findViewById(R.id.et_hospital);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_ok = (TextView) findViewById(R.id.ib_ok);
		list_hospital = (ListView) findViewById(R.id.list_hospital);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);

	}

	@Override
	protected void initView() {
		tv_title.setText("设置所属医院");
		ib_ok.setVisibility(View.VISIBLE);

		// doctorBean may be null; the field then starts empty and the save sends empty strings for
		// every profile field except the hospital.
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");

		if (doctorBean != null && !StringUtils.isEmpty(doctorBean.getHospital())) {
			et_hospital.setText(doctorBean.getHospital());
			// Puts the cursor after the prefilled name.
			et_hospital.setSelection(doctorBean.getHospital().length());
		}

	}

	/**
	 * Failures are ignored, so the last suggestion list stays on screen.
	 */
	private void getHospitals(final String key) {

		NetworkTask
				.getInstance()
				.getHospitals(
						key,
						new ResponseCallback<List<HospitalBean>>(
								new TypeToken<JsonBean<List<HospitalBean>>>() {
								}.getType()) {

							@Override
							public void onRequestFinish() {
								super.onRequestFinish();
							}

							@Override
							public void onFail(String status, String msg) {
							}

							@Override
							public void onRequestFail() {
							}

							@Override
							public void onSuccess(List<HospitalBean> obj) {
								// Drops stale replies: if "Ren" was sent and the field now reads
								// "Renm", the "Ren" reply is discarded even when it arrives last.
								if (!key.equals(et_hospital.getText().toString().trim())) {
									return;
								}
								hospitalBeans = obj;
								// An empty result hides the whole suggestion area instead of
								// showing an empty list.
								if (hospitalBeans.size() > 0) {
									ll_list.setVisibility(View.VISIBLE);
									adapter = new HospitalAdapter(SetHospitalActivity.this, hospitalBeans);
									list_hospital.setAdapter(adapter);
								} else {
									ll_list.setVisibility(View.GONE);
								}

							}
						});

	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		ib_ok.setOnClickListener(this);

		et_hospital.addTextChangedListener(this);
		list_hospital.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_ok:
			// A publish value of 15 blocks the change and only shows the str_update_clinic
			// message.
			if (doctorBean != null && doctorBean.getPublish() == 15) {
				ToastUtils.showMessage(
						getString(R.string.str_update_clinic, "医生"),
						getApplicationContext());
			} else {
				final String str_hospital = et_hospital.getText().toString()
						.trim();

				// Whitespace-only input is trimmed to empty and rejected.
				if (StringUtils.isEmpty(str_hospital)) {
					ToastUtils.showMessage("所属医院不能为空", this);
					return;
				} else {
					showSaveDialog(str_hospital);
				}
			}
			break;
		}

	}

	public void showSaveDialog(final String str_hospital) {
		IOSAlertDialog alertDialog = new IOSAlertDialog(SetHospitalActivity.this);
		alertDialog.setShowMsg(false);
		alertDialog.setPrompt_content_value("\n确定设置所属医院为\"" + str_hospital + "\"?\n");
		alertDialog
				.builder()
				.setMsg("")
				.setPositiveButton(getString(R.string.str_title_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the positive button saves; the negative button's handler is
								// empty.
								setDoctorUpdateInfo(str_hospital);
							}
						})
				.setNegativeButton(getString(R.string.str_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the trimmed field rather than s; each change sends a new request, so adding a
		// trailing space sends the same key again.
		String key = et_hospital.getText().toString().trim();
		getHospitals(key);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the adapter built on the latest accepted reply.
		hospitalBean = (HospitalBean) adapter.getItem(position);
		if (hospitalBean != null
				&& !StringUtils.isEmpty(hospitalBean.getName())) {
			// setText fires afterTextChanged, so the picked name is searched again.
			et_hospital.setText(hospitalBean.getName());
			et_hospital.setSelection(hospitalBean.getName().length());
			hintKb();
		}
	}

	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {

			// Hides the soft keyboard using the window token of the view that has focus.
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Sends every profile field from doctorBean unchanged and replaces only the hospital.
	 */
	private void setDoctorUpdateInfo(final String hospital) {
		// The progress dialog is stopped in onRequestFinish or in the no-network branch.
		ToastUtils.startProgressDialog(this, "正在处理，请稍后...");

		if (TUtils.getNetType(getApplicationContext()) != 0) {

			// The shared httpRequest holds one request, and any earlier one is cancelled first.
			if (httpRequest != null)
				httpRequest.cancel();

			httpRequest = NetworkTask
					.getInstance()
					.setDoctorUpdateInfo(
							MyApplication.getInstance().loginBean
									.getAccess_token(),
							doctorBean != null ? doctorBean.getId() + "" : "",
							doctorBean != null ? doctorBean.getRealname() : "",
							doctorBean != null ? doctorBean.getTitle() : "",
							hospital,
							doctorBean != null ? doctorBean.getDescriptions()
									: "",
							doctorBean != null ? doctorBean.getProjects() : "",
							doctorBean != null ? doctorBean.getEnabled() + ""
									: "",
							doctorBean != null ? doctorBean.getPublish() + ""
									: "",
							doctorBean != null ? doctorBean.getCountry() : "",
							doctorBean != null ? doctorBean.getProvince() : "",
							doctorBean != null ? doctorBean.getCity() : "",
							doctorBean != null ? doctorBean.getDistrict() : "",
							doctorBean != null ? doctorBean.getAddress() : "",
							doctorBean != null ? doctorBean.getLatitude() : "",
							doctorBean != null ? doctorBean.getLongitude()
									: "",
							doctorBean != null ? doctorBean.getSuperioritys()
									: "",
							doctorBean != null ? doctorBean.getWinning() : "",

							new ResponseCallback<DoctorBean>(
									new TypeToken<JsonBean<DoctorBean>>() {
									}.getType()) {

								@Override
								public void onRequestFinish() {
									super.onRequestFinish();
									ToastUtils.stopProgressDialog();
								}

								@Override
								public void onFail(String status, String msg) {
									ToastUtils.showMessage(
											TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail)
													: msg,
											getApplicationContext());
								}

								@Override
								public void onRequestFail() {
									ToastUtils.showMessage("服务器异常",
											getApplicationContext());
								}

								@Override
								public void onSuccess(DoctorBean obj) {
									ToastUtils
											.showMessage(
													getString(R.string.str_doSomeThingSuccess),
													getApplicationContext());
									// Posts the updated DoctorBean so other screens on the bus get
									// the new profile.
									EventBus.getDefault().post(obj);
									finish();
								}

							});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			ToastUtils.stopProgressDialog();
		}

	}


}
