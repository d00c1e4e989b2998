/*
 * Shows the verification state of four clinic documents, each identified by a numeric type: 4, 5,
 * 7 and 8. getClinicQualification loads the clinic's records when the screen opens and again
 * whenever EventBus delivers 105. It stores one record per type and renders the states through
 * showInfo and showState. Each row opens IdentityAuthenticationActivity with its type, a label
 * and, once loaded, the stored record. The EventBus registration made in onCreate is removed in
 * onDestroy.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AuthenticationInfoBean;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class ClinicCertifificationActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_permit,rl_authorization,rl_idcard_back,rl_manager;
	private ImageButton ib_back;
	private Intent intent;
	private Context context;
	private TextView tv_permit;
	private TextView tv_authorization;
	private TextView tv_idcard_back;
	private TextView tv_title;
	private TextView tv_manager;

	/**
	 * One record per document type, null until a load returns that type; onClick passes them on as
	 * the "bean" extra.
	 */
	private AuthenticationInfoBean  faDing,yiLiao,idCard,manager;
	
	private ClinicBean clinicBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_clinic_certification);
		// Registering lets onEventMainThread receive integer events; onDestroy undoes it.
		EventBus.getDefault().register(this);
		findViewById();
		initView();
		initListener();
		getClinicQualification();
	}
	
	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_permit = (RelativeLayout) findViewById(R.id.rl_permit);
		rl_authorization = (RelativeLayout) findViewById(R.id.rl_authorization);
		rl_idcard_back = (RelativeLayout) findViewById(R.id.rl_idcard_back);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_permit = (TextView) findViewById(R.id.tv_permit);
		tv_authorization = (TextView) findViewById(R.id.tv_authorization);
		tv_idcard_back = (TextView) findViewById(R.id.tv_idcard_back);
		rl_manager = (RelativeLayout) findViewById(R.id.rl_manager);
		tv_manager = (TextView) findViewById(R.id.tv_manager);
	}

	@Override
	protected void initView() {
		tv_title.setText("诊所认证");
		context = this;
	}

	@Override
	protected void initListener() {
		rl_permit.setOnClickListener(this);
		rl_authorization.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		rl_idcard_back.setOnClickListener(this);
		rl_manager.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.rl_manager:
			intent = new Intent(context, IdentityAuthenticationActivity.class);
			intent.putExtra("type",8);
			intent.putExtra("content", "个人手持身份证正面照片");
			// The "bean" extra is added only once a record is loaded, so the next screen may get
			// just the type and label.
			if (manager != null) {
				intent.putExtra("bean", manager);
			}
			startActivity(intent);
			break;
		case R.id.rl_permit:
			intent = new Intent(context, IdentityAuthenticationActivity.class);
			intent.putExtra("type",4);
			intent.putExtra("content", "医疗机构执业许可证");
			if (yiLiao != null) {
				intent.putExtra("bean", yiLiao);
			}
			startActivity(intent);
			break;
		case R.id.rl_authorization:
			intent = new Intent(context, IdentityAuthenticationActivity.class);
			intent.putExtra("type",5);
			intent.putExtra("content", "法定代表人身份证正面");
			if (faDing != null) {
				intent.putExtra("bean", faDing);
			}
			startActivity(intent);
			break;
		case R.id.rl_idcard_back:
			intent = new Intent(context, IdentityAuthenticationActivity.class);
			intent.putExtra("type",7);
			intent.putExtra("content", "法定代表人身份证反面");
			if (idCard != null) {
				intent.putExtra("bean", idCard);
			}
			startActivity(intent);
			break;
		}
		
	}
	
	//加载诊所认证信息
	public void getClinicQualification(){
		clinicBean = MyApplication.getInstance().clinicBean;
		// The admin row first shows set or not set from the clinic's adminverified flag, where "0"
		// means not set and anything else means set. A loaded type 8 record then overwrites that
		// text with its state.
		if("0".equals(clinicBean.getAdminverified())){
			tv_manager.setText("未设置");
		}else {
			tv_manager.setText("已设置");
		}
		// Called before the request; onRequestFinish closes it with disMissDialog whatever the
		// outcome.
		showDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
		params.put("clinic_id", MyApplication.getInstance().clinicBean.getId()+"");
		NetworkTask.getInstance().getClinicQualification(params, new ResponseCallback<List<AuthenticationInfoBean>>(new TypeToken<JsonBean<List<AuthenticationInfoBean>>>() {}.getType()) {

			@Override
			public void onRequestFinish() {
				super.onRequestFinish();
				disMissDialog();
			}
			
			@Override
			public void onSuccess(List<AuthenticationInfoBean> obj) {
				// Only manager is cleared before the loop; the other three keep their previous
				// record when a reload returns no entry of their type.
				manager = null;
				// If several entries share a type, the last one in the list wins.
				for(int i=0;i<obj.size();i++){
					AuthenticationInfoBean bean = obj.get(i);
					if(bean.getType() == 4){//医疗机构执业许可证
						yiLiao = bean;
					}else if(bean.getType() == 5){//法定代表人身份证正面
						faDing = bean;
					}else if(bean.getType() == 7){//法定代表人身份证反面
						idCard = bean;
					}else if(bean.getType() == 8){//管理员身份证正面
						manager = bean;
					}
				}
				showInfo();
			}
			
			@Override
			public void onRequestFail() {
				// Load failures only toast; the rows keep whatever text they had.
				ToastUtils.showMessage(getString(R.string.str_loadDataFail),getApplicationContext());
			}
			
			@Override
			public void onFail(String status, String msg) {
				ToastUtils.showMessage(getString(R.string.str_loadDataFail),getApplicationContext());
			}
		});
		
	}
	
	
	public void showInfo(){
		if (yiLiao != null) {
			showState(tv_permit, yiLiao.getState());
		}
		if (faDing != null) {
			showState(tv_authorization, faDing.getState());
		}
		if (idCard != null) {
			showState(tv_idcard_back, idCard.getState());
		}
		if (manager != null) {
			showState(tv_manager, manager.getState());
		}
	}
	/**
	 * Maps the state codes "0", "5", "10" and "15" to status strings; any other code, or null,
	 * leaves the TextView unchanged.
	 */
	public void showState(TextView tv, String state) {
		if ("0".equals(state)) {
			tv.setText(R.string.str_noAuthencation);
		} else if ("5".equals(state)) {
			tv.setText(R.string.str_isCertification);
		} else if ("10".equals(state)) {
			tv.setText(R.string.str_authencationFail);
		} else if ("15".equals(state)) {
			tv.setText(R.string.str_authencationSuccess);
		}
	}
	
	/**EventBus传递过来的状态,界面更新*/
	public void onEventMainThread(Integer code){
		// 105 is posted by ClinicAddDocActivity after a successful invite; other codes are
		// ignored.
		if(105==code){
			getClinicQualification();
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this the bus no longer delivers events to the destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
