/*
 * Lets the user change the type of the clinic held in the application's shared clinicBean, and for
 * type 2 also its name, then saves the change to the server. Tapping the type row loads the type
 * list from the server the first time and opens a picker whose choice sets selectPosition and
 * shows or hides the name field and hospital list. Each edit of the name field runs a hospital
 * search by the trimmed text, and tapping a result copies its name into the field. Confirm works
 * out the type and name and calls updateClinicType, which on success copies the server's values
 * into clinicBean, posts events 105 and 106 on the default EventBus and closes the screen.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.HospitalAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.ClinicTypeBean;
import com.meldenor.app2.json.bean.HospitalBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.SelectFrequencyunitDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.KeyBoardUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改诊所类型
 */
public class SetClinicTypeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView tv_clinicType;//诊所类型
	private EditText et_clinicName;//诊所名称
	private PullToRefreshListView listView;
	private HospitalAdapter adapter;
	/**
	 * Replaced by each hospital search response that is still current; a new HospitalAdapter is
	 * built over it whenever that response is non-empty.
	 */
	private List<HospitalBean> hospitalBeans=new ArrayList<HospitalBean>();
	private List<ClinicTypeBean> typeList = new ArrayList<ClinicTypeBean>();
	/** 标记用户选中的诊所类型 */
	private int selectPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_clinic_type);
		findViewById();
		// initView runs before initListener, so the setText calls in initView happen before the
		// text watcher is attached and start no hospital search.
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_clinicType=(TextView)findViewById(R.id.tv_clinicType);
		et_clinicName=(EditText)findViewById(R.id.et_clinicName);
		listView=(PullToRefreshListView)findViewById(R.id.listView_docList);
	}

	@Override
	protected void initView() {
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.str_set_cloud_clinic_type));
		findViewById(R.id.ib_ok).setVisibility(View.VISIBLE);

		tv_clinicType.setText(getClinicType(MyApplication.getInstance().clinicBean
				.getType()));
		// Type 2 shows an editable name field and the hospital list; type 1 shows the name
		// read-only and leaves the list as the layout sets it; other types change no visibility.
		if (MyApplication.getInstance().clinicBean.getType() == 2) {
			et_clinicName.setText(MyApplication.getInstance().clinicBean.getName());
			et_clinicName.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		} else if(MyApplication.getInstance().clinicBean.getType()==1){// 诊所
			et_clinicName.setText(MyApplication.getInstance().clinicBean.getName());
			et_clinicName.setVisibility(View.VISIBLE);
			et_clinicName.setEnabled(false);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ib_ok).setOnClickListener(this);
		findViewById(R.id.rl_clinicType).setOnClickListener(this);
		et_clinicName.addTextChangedListener(textWatcher);
		listView.setOnItemClickListener(this);
	}

	/** 获取诊所类型 */
	public String getClinicType(int type) {
		// Types 1 to 4 map to fixed labels; any other value gets a blank label.
		String s = "";
		switch (type) {
		case 1:// 诊所
			s = "诊所";
			break;
		case 2:// 医院
			s = "医院";
			break;
		case 3:// 社康
			s = "社康";
			break;
		case 4:// 机构
			s = "机构";
			break;
		default:
			break;
		}
		return s;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_clinicType://诊所类型
			// The first tap loads the list, and its onSuccess opens the picker; later taps reuse
			// the cached list. A failed load leaves the list empty, so the next tap tries again.
			if (typeList.isEmpty()) {
				getClinicTypeList();
			} else {
				showSelectClinicTypeDialog();
			}
			break;
		case R.id.ib_back://返回
			onBackPressed();
			break;
		case R.id.ib_ok://完成
			int type;
			// If the type list was never loaded, or no entry was picked from it, the current
			// type is kept. Otherwise the type comes from the entry at
			// selectPosition.
			if(typeList.isEmpty() || selectPosition < 0){
				type=MyApplication.getInstance().clinicBean.getType();
			}else {
				type = typeList.get(selectPosition).getId();
			}
			String name = et_clinicName.getText().toString();
			// Only type 2 needs a name; for other types updateClinicType sends a blank name
			// whatever the field holds.
			if (type == 2 && StringUtils.isEmpty(name)) {
				ToastUtils.showMessage("名称不能为空",
						getApplicationContext());
			} else {
				updateClinicType(type, name);
			}
			break;
		default:
			break;
		}
	}

	public void showSelectClinicTypeDialog() {
		new SelectFrequencyunitDialog(this, R.style.MyDialog_backEnable2,
				getString(R.string.str_select_clinic_type), getStrs(typeList), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker tags each option view with its index and its label. The label
						// alone decides the layout: a hospital pick re-enables the field, which
						// initView may have disabled for type 1.
						selectPosition = (Integer) v.getTag(R.id.select_position);
						String str = (String) v.getTag();
						tv_clinicType.setText(str);
						if ("医院".equals(str)) {// 医院
							et_clinicName.setVisibility(View.VISIBLE);
							et_clinicName.setEnabled(true);
							listView.setVisibility(View.VISIBLE);
						} else {
							et_clinicName.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
						}
					}
				}).show();
	}

	/** 获取诊所类型 */
	public void getClinicTypeList() {
		ToastUtils.startProgressDialog(this, "正在获取诊所类型...");
		NetworkTask.getInstance().getClinicTypes(
				new ResponseCallback<List<ClinicTypeBean>>(
						new TypeToken<JsonBean<List<ClinicTypeBean>>>() {
						}.getType()) {
					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onSuccess(List<ClinicTypeBean> obj) {
						// Clearing first keeps repeated loads from piling up duplicate entries.
						typeList.clear();
						typeList.addAll(obj);
						showSelectClinicTypeDialog();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.showMessage("诊所类型获取失败，请稍候再试",
								getApplicationContext());
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage("诊所类型获取失败，请稍候再试",
								getApplicationContext());
					}
				});
	}

	/**
	 * Keeps list order, so picker index i maps back to typeList.get(i), as the confirm handler
	 * expects.
	 */
	public String[] getStrs(List<ClinicTypeBean> typeList) {
		String[] strings = new String[typeList.size()];
		for (int i = 0; i < typeList.size(); i++) {
			strings[i] = typeList.get(i).getName();
		}
		return strings;
	}

	/** 更改诊所类型 */
	public void updateClinicType(final int type, String name) {
		ToastUtils.startProgressDialog(this, "正在更新...");
		// A name is only sent for type 2; for example type 1 with "ABC" typed sends an empty name.
		if (type != 2) {
			name = "";
		}
		NetworkTask.getInstance().setClinicType(
			MyApplication.getInstance().clinicBean.getId(), type, name,	new ResponseCallback<ClinicBean>(new TypeToken<JsonBean<ClinicBean>>() {
			}.getType()) {
						
					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onSuccess(ClinicBean obj) {
						ToastUtils.showMessage("设置成功", getApplicationContext());
						// The shared bean takes the values the server returned, not the ones sent,
						// so the events posted next go out after it is updated.
						MyApplication.getInstance().clinicBean.setType(obj.getType());
						MyApplication.getInstance().clinicBean.setName(obj.getName());
						EventBus.getDefault().post(105);
						EventBus.getDefault().post(106);
						finish();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.showMessage("设置失败，请稍后再试", getApplicationContext());
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage("设置失败，请稍后再试", getApplicationContext());
					}
				});
	}
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit fires its own request, and replies can come back out of order; onSuccess
			// in getHospitals drops stale ones.
			String key=et_clinicName.getText().toString().trim();
			getHospitals(key);
		}
	};
	private void getHospitals(final String name){
		NetworkTask.getInstance().getHospitals(name, new ResponseCallback<List<HospitalBean>>(new TypeToken<JsonBean<List<HospitalBean>>>(){}.getType()) {
			
			@Override
			public void onSuccess(List<HospitalBean> obj) {
				// Drops a reply whose query no longer matches the field. For example, typing "A"
				// then "AB": if the reply for "A" arrives last, it is ignored.
				if (!name.equals(et_clinicName.getText().toString().trim())) {
					return;
				}
				hospitalBeans=obj;
				// An empty result leaves the previous adapter and rows on screen.
				if(hospitalBeans.size()>0){
				  adapter=new HospitalAdapter(SetClinicTypeActivity.this, hospitalBeans);
				  listView.setAdapter(adapter);
				}
			}
			
			@Override
			public void onRequestFail() {
			}
			
			@Override
			public void onFail(String status, String msg) {
			}

			@Override
			public void onRequestFinish() {
				super.onRequestFinish();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list counts header views in position, so subtracting them gives the
		// adapter index; for example, with one header a tap at position 3 reads item 2.
		final int pos = position - listView.getRefreshableView().getHeaderViewsCount();
		HospitalBean hospitalBean=(HospitalBean)adapter.getItem(pos);
		if(hospitalBean!=null&&!StringUtils.isEmpty(hospitalBean.getName())){
			// Setting the text fires the text watcher again, so a new search runs for the picked
			// name.
			et_clinicName.setText(hospitalBean.getName());
			KeyBoardUtil.hideKeyBoard(getApplicationContext(), et_clinicName.getWindowToken());
		}
	}
}
