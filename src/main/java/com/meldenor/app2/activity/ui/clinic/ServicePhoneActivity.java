/*
 * Edits the clinic's service phone. The current number arrives in the "service_phone" extra. On
 * confirm, saveData writes the trimmed input into the shared clinicBean and sends the whole bean
 * with updateClinic. Success posts an integer 105 event on the default EventBus and closes the
 * screen, while failure puts the original number back into the bean.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 功能：添加编辑页面
 */
public class ServicePhoneActivity extends  BaseActivity implements View.OnClickListener {
	
	private  TextView  ib_ok;
	private TextView tv_title;
	private EditText et_phone;
	private ImageButton ib_back;
	/**
	 * Shared app-wide clinic record; saveData changes its phone before the request and restores it
	 * if the request does not succeed.
	 */
	private ClinicBean clinicBean ;

	private String access_token;
	/**
	 * Number the screen opened with, used both to detect an unchanged entry and to roll clinicBean
	 * back.
	 */
	private String service_phone;
	
	protected static final int SAVE_SUCESS = 0;
	protected static final int SAVE_FAIL = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit);
		
		findViewById();
		initView();
		initListener();
		
	}

	
	Handler mHandler = new Handler() {  
	    @Override 
	    public void handleMessage(Message msg) { 
	        switch (msg.what) {   
	        default:
	            break;  
	        }   
	    };  
	};

	@Override
	protected void findViewById() {
		ib_ok = (TextView ) findViewById(R.id.ib_ok);
		tv_title = (TextView ) findViewById(R.id.tv_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
	}


	protected void initView() {
		tv_title.setText("设置客服电话");

		et_phone.setHint("客服电话");
		ib_ok.setVisibility(View.VISIBLE);
		service_phone= getIntent().getStringExtra("service_phone");
		// With no "service_phone" extra, the field starts empty.
		et_phone.setText(service_phone == null ? "" : service_phone);

		clinicBean = MyApplication.getInstance().clinicBean;
		// Read once here and passed to updateClinic on save.
		access_token = MyApplication.getInstance().loginBean.getAccess_token();
	}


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
	
	/**
	 * Checks in order: empty input, unchanged input, then network; only when all pass is
	 * clinicBean touched and the request sent. With service_phone "123" and input " 123 ",
	 * trimming gives "123", so the unchanged toast shows and nothing is sent.
	 */
	private void saveData(){
	 	final  String  phone = et_phone.getText().toString().trim();
 		if(StringUtils.isEmpty(phone)){
			ToastUtils.showMessage("服务电话不能为空",this);
		} else if(phone.equals(service_phone)){
			ToastUtils.showMessage("服务电话没有改变",this);
		} else {
			// The progress dialog opens before the network check, so the offline branch has to
			// stop it itself.
			ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
			// A network type of 0 is treated as no connection.
			if (TUtils.getNetType(ServicePhoneActivity.this) != 0) {
				// Set before the request because updateClinic sends the whole bean.
				clinicBean.setPhone(phone);
				NetworkTask.getInstance().updateClinic(clinicBean, access_token, new ResponseCallback<ClinicBean>(new TypeToken<JsonBean<ClinicBean>>() {
				}.getType()) {
					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onSuccess(ClinicBean obj) {
						ToastUtils.showMessage("服务电话修改成功", getApplicationContext());
						EventBus.getDefault().post(105);
						finish();
					}

					@Override
					public void onFail(String status, String msg) {
						// Keeps the shared bean equal to the number the screen opened with; if no
						// extra was given, this sets the phone to null.
						clinicBean.setPhone(service_phone);
						ToastUtils.showMessage("服务电话修改失败", getApplicationContext());
					}

					@Override
					public void onRequestFail() {
						clinicBean.setPhone(service_phone);
						ToastUtils.showMessage("服务电话修改失败", getApplicationContext());
					}
				});
			}else{
				ToastUtils.showMessage("未连接网络", this);
				ToastUtils.stopProgressDialog();
			}
		}
	};
	


}
