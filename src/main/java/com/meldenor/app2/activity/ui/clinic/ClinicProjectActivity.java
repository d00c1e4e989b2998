/*
 * Lets the user choose the clinic's treatment projects. initView records the clinic's current
 * project ids. A background thread then fetches the full project catalogue and passes it through
 * mHandler to the main thread, which flattens it into an ordered map of ids and codes to names and
 * binds ClinicProjectAdapter. Saving joins the keys of MyApplication's idMap into a
 * comma-separated string and submits it with the clinic bean, then posts event 105 on success.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.ClinicProjectAdapter;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.Project;
import com.meldenor.app2.json.bean.base.ClinicProjectBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ClinicProjectActivity extends BaseActivity implements View.OnClickListener {
	protected static final int GETBANK_SUCESS = 0;

	protected static final int GETBANK_FAIL = 1;

	private ListView lv_clinic_project;

	/**
	 * Insertion order places each category's id before the codes of its items, all keyed to names.
	 * Categories and items share one key space, so a repeated key overwrites the earlier name.
	 */
	private LinkedHashMap<String, String> hashMap;

	private ImageButton ib_back;

	private TextView tv_title;
	private TextView ib_ok;
	private String access_token;

	private ClinicBean clinicBean;

	private String project;

	/*
	 * 用来记录诊所原来设置诊疗项目
	 */
	private HashMap<String, String> idMap;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so handleMessage can touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETBANK_SUCESS:

				ClinicProjectBean clinicProjectBean = (ClinicProjectBean) msg.obj;

				// A category with two items adds three entries: the category id, then both item
				// codes.
				for (int i = 0; i < clinicProjectBean.getData().size(); i++) {
					hashMap.put(clinicProjectBean.getData().get(i).getId(), clinicProjectBean.getData().get(i)
							.getName());
					for (int j = 0; j < clinicProjectBean.getData().get(i).getList().size(); j++) {
						hashMap.put(clinicProjectBean.getData().get(i).getList().get(j).getCode(), clinicProjectBean
								.getData().get(i).getList().get(j).getName());
					}

				}
				// idMap is passed along so the adapter has the projects the clinic had before
				// editing.
				ClinicProjectAdapter adapter = new ClinicProjectAdapter(hashMap, idMap, ClinicProjectActivity.this);
				lv_clinic_project.setAdapter(adapter);
				LogUtil.i("tyy", hashMap.toString());

				break;
			case GETBANK_FAIL:
				ToastUtils.showMessage((String) msg.obj, ClinicProjectActivity.this);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_clinic_project);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		lv_clinic_project = (ListView) findViewById(R.id.lv_clinic_project);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_ok = (TextView) findViewById(R.id.ib_ok);
	}

	@Override
	protected void initView() {
		tv_title.setText("设置诊疗项目");
		ib_ok.setVisibility(View.VISIBLE);
		idMap = new HashMap<String, String>();
		access_token = MyApplication.getInstance().loginBean.getAccess_token();
		clinicBean = MyApplication.getInstance().clinicBean;

		List<Project> projects = clinicBean.getProjects();
		if (projects != null && projects.size() > 0) {
			for (int i = 0; i < projects.size(); i++) {
				// Each id is stored as both key and value, so the map works as a set of strings.
				idMap.put(projects.get(i).getId() + "", projects.get(i).getId() + "");
			}
		}
		new ArrayList<String>();
		hashMap = new LinkedHashMap<String, String>();
		getProjectData();

	}

	private void getProjectData() {
		// If this returns 0, the no-network toast is shown and the list stays empty.
		if (TUtils.getNetType(this) != 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					Message msg = new Message();
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						String url = "http://app.clinicservice.example/api/project/list";
						// A blocking call, hence the worker thread.
						byte[] bt = HttpUtils.useHttpClientGetData(2, null, params, url);

						String str = new String(bt, "UTF-8");
						LogUtil.i("tyy", str);

						Gson gson = new Gson();
						ClinicProjectBean clinicProjectBean = gson.fromJson(str, ClinicProjectBean.class);

						// A null or empty data list is reported with the same message as a network
						// failure.
						if (clinicProjectBean.getData() != null && clinicProjectBean.getData().size() > 0) {

							msg.obj = clinicProjectBean;
							msg.what = GETBANK_SUCESS;

						} else {
							msg.obj = "网络异常";
							msg.what = GETBANK_FAIL;
						}

					} catch (Exception e) {
						// Any exception, such as a null byte array or malformed JSON, becomes the
						// failure message.
						msg.obj = "网络异常";
						msg.what = GETBANK_FAIL;
						e.printStackTrace();

					}
					// Sent on every path, so the main thread always gets either the catalogue or
					// an error text.
					mHandler.sendMessage(msg);
				}
			}).start();

		} else {
			ToastUtils.showMessage("未连接网络", this);
		}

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
			// This local reads MyApplication's idMap, not the field built in initView, so the
			// selection must already be stored there.
			HashMap<String, String> idMap = MyApplication.getInstance().idMap;

			if (idMap != null && idMap.size() > 0) {
				StringBuffer sb = new StringBuffer();
				Set<String> keySet = idMap.keySet();

				for (String string : keySet) {

					sb.append(string + ",");
				}

				// Removes the trailing comma: keys "3" and "7" build "3,7," and become "3,7", in
				// HashMap iteration order. If the map is null or empty, project keeps its earlier
				// value.
				project = sb.substring(0, sb.length() - 1).toString();

			}
			updateClinic();

			break;

		default:
			break;
		}
	}

	/**
	 * 提交诊疗项目设置
	 */
	private void updateClinic() {
		// No progress dialog is shown here, so nothing needs closing when the request ends.
		if (TUtils.getNetType(this) != 0) {
			NetworkTask.getInstance().updateClinicProject(clinicBean, project, access_token,
					new ResponseCallback<ClinicBean>(new TypeToken<JsonBean<ClinicBean>>() {
					}.getType()) {
						@Override
						public void onSuccess(ClinicBean obj) {
							ToastUtils.showMessage("设置诊疗项目成功", getApplicationContext());
							EventBus.getDefault().post(105);
							finish();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage("设置诊疗项目失败", getApplicationContext());
						}

						@Override
						public void onRequestFail() {

							ToastUtils.showMessage("服务器异常", getApplicationContext());
						}
					});

		} else {
			ToastUtils.showMessage("未连接网络", this);
		}

	}

}
