/*
 * Lets a doctor enter or change an ID card number and submit it to the server. The doctor bean
 * comes from the intent and pre-fills the field. On 保存, a publish value of 15 blocks the edit;
 * otherwise the text is validated and uploaded. After a successful upload, EventBus broadcasts
 * true, the code 128 and the doctor bean carrying the new number, which MyCertificationActivity
 * uses to reload the doctor and redraw its labels.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AuthenticationInfoBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.AutoChangeColorImageView;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 输入身份证号界面
 * 
 */
public class InputIdNumberActivity extends BaseActivity implements View.OnClickListener{

	private EditText inputId;
	private AutoChangeColorImageView ib_back;
	private TextView tv_right;
	private TextView tv_title;
	private String idNum = null;
	private DoctorBean doctorBean; // 医生信息
	private AuthenticationInfoBean authenticationInfoBean; // 认证信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_inputidnumber);
		findViewById();
		getIntentData();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		inputId = (EditText) findViewById(R.id.inputID);
		ib_back = (AutoChangeColorImageView)findViewById(R.id.ib_back);
		tv_right = (TextView) findViewById(R.id.ib_ok);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	public void getIntentData(){
		if(getIntent()!=null){
			// The bean is expected under the "doctorBean" extra; initView, onClick and
			// uploadIdnumber all dereference it.
			doctorBean=(DoctorBean) getIntent().getSerializableExtra("doctorBean");
		}
		if(getIntent().getSerializableExtra("bean")!=null){
			authenticationInfoBean=(AuthenticationInfoBean)getIntent().getSerializableExtra("bean");
		}
	}
	@Override
	protected void initView() {
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");
		tv_title.setText("身份证号码认证");
		// Only a non-empty stored number is copied into the field; an empty one leaves the field
		// as the layout defines it.
		if(!doctorBean.getId_number().isEmpty()){
			inputId.setText(doctorBean.getId_number());
		}
		inputId.setTextColor(Color.parseColor("#A0A0A0"));
	}

	@Override
	protected void initListener() {
		// 返回监听
		ib_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	/**
	 * 上传更新身份证
	 * @param idNum
	 */
	public void uploadIdnumber(final String idNum){
		// A network type of 0 from TUtils.getNetType is treated as offline: a toast is shown and
		// no request is made.
		if(TUtils.getNetType(this) == 0){
			ToastUtils.showMessage("未连接网络", getApplicationContext());
		}else{
			// Cancelling any earlier request held in httpRequest keeps only the latest submission
			// in flight.
			if(httpRequest!=null){
				httpRequest.cancel();
			}
			httpRequest = NetworkTask.getInstance().doAuthentiIdnumber(doctorBean.getId(),idNum, new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>(){}.getType()) {
				
				@Override
				public void onRequestFinish() {
					super.onRequestFinish();
				}
				
				@Override
				public void onFail(String status, String msg) {
					ToastUtils.showMessage(StringUtils.isEmpty(msg) ?getString(R.string.str_loadDataFail):msg,getApplicationContext());
				}
				
				@Override
				public void onRequestFail() {
					ToastUtils.showMessage(getString(R.string.str_loadDataFail),getApplicationContext());
					
				}
				
				@Override
				public void onSuccess(Object obj) {
					ToastUtils.showMessage("提交成功",InputIdNumberActivity.this);
					// Listeners get these in order: true, then 128 (MyCertificationActivity
					// answers by fetching the doctor from the server), then the updated bean,
					// which it shows at once.
					EventBus.getDefault().post(true);
                    EventBus.getDefault().post(128);
                    // The bean changes only on success, so a failed upload leaves the stored
                    // number as it was.
                    doctorBean.setId_number(idNum);
                    EventBus.getDefault().post(doctorBean);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_ok:
			// A publish value of 15 stops the save before the input is even read; the
			// certification screen applies the same check before opening this one.
			if(doctorBean.getPublish() == 15){// 正在执业
				ToastUtils.showMessage(getString(R.string.str_update_clinic,"医生"), getApplicationContext());
				return;
			}
			idNum = inputId.getText().toString();
			
			// Empty input does nothing; input that fails personIdValidation only shows a toast and
			// keeps the screen open.
			if(!StringUtils.isEmpty(idNum)){
				if(personIdValidation(idNum)){
					inputId.setText(idNum);
					uploadIdnumber(idNum);
					// The screen closes right after the request starts; the result toast and
					// EventBus posts come later from the callback.
					finish();
				}else{
					Toast.makeText(this, "格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	/**
	 * 
	 * 功能：身份证号格式验证
	 * 
	 * @param idNum
	 *            身份证号
	 * @return 格式正确返回true，否则返回false
	 */
	public boolean personIdValidation(String idNum) {
		// matches() must cover the whole string, so three forms pass: 15 digits, 18 digits, or 17
		// digits followed by the check letter "X" (either case). Spaces or any other length are
		// rejected.
		String regx = "[0-9]{17}[xX]";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		return idNum.matches(regx) || idNum.matches(reg1) || idNum.matches(regex);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The text is copied into the idNum field only; nothing is written to outState, so it does
		// not come back through savedInstanceState.
		idNum = inputId.getText().toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
