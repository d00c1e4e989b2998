/*
 * Edits one field of a doctor profile, or the manager's own name, and saves it to the server. The
 * launching intent supplies type (2 title, 3 hospital, anything else name), an optional serialized
 * DoctorBean and the current value in content. initView turns these into the screen title, hint
 * and starting text. Tapping ok hides the keyboard and runs check, and only when check passes does
 * it call setDoctorUpdateInfo. That call rebuilds the whole profile from doctorBean with the
 * edited field swapped in, then posts the result on EventBus and closes on success. The pending
 * request is kept in httpRequest, so a new save or onDestroy can cancel it.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 修改名字
 * 
 */
public class UpdateNameActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_name;
	private ImageButton ib_back;
	TextView ib_ok;
	private TextView tv_title;

	/**
	 * Selects the field being edited; read from the intent with 0 as the default, so a missing
	 * extra edits the name.
	 */
	private int type;
	/**
	 * Label of the edited field, set in initView; it is used as the hint, in check's messages and
	 * to pick check's length rules.
	 */
	private String str = "";
	/**
	 * Profile being edited; null when the manager edits their own name, and then every field other
	 * than the edited one is sent as an empty string.
	 */
	private DoctorBean doctorBean;
	/**
	 * Value shown when the screen opened; check refuses a save whose trimmed text equals it.
	 */
	private String content;
	/**
	 * At most one request is kept: a new save cancels the previous one, and onDestroy cancels
	 * whatever remains.
	 */
	private HttpRequest httpRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_name);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_ok = (TextView) findViewById(R.id.ib_ok);
		et_name = (EditText) findViewById(R.id.et_name);
	}

	@Override
	protected void initView() {
		ib_ok.setVisibility(View.VISIBLE);
		if(getIntent() != null){
			type = getIntent().getIntExtra("type", 0);
			doctorBean = (DoctorBean) getIntent().getSerializableExtra(
					"doctorBean");
			content = getIntent().getStringExtra("content");
			// Example: type 3 sets the hospital title and label, so check later limits the text to
			// 25 characters.
			if(type==2){
				tv_title.setText(getString(R.string.str_update_professional));
				str="职称";
				et_name.setHint(str);
			}else if(type==3){
				tv_title.setText(getString(R.string.str_update_hospital));
				str="所属医院";
				et_name.setHint(str);
			}else{
				tv_title.setText(getString(R.string.str_update_name));
				str="姓名";
				et_name.setHint(str);
			}
			// A null or empty content leaves the field blank.
			if (StringUtils.isEmpty(content))
				et_name.setText("");
			else
				et_name.setText(content);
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
			hintKb();
			if(check()) setDoctorUpdateInfo(type);
			break;

		}
	}

	/**
	 * Touches not taken by a child view reach here, so tapping empty space hides the keyboard
	 * opened for et_name.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	/**
	 * 功能：更新医生资料
	 * 
	 * @param type
	 *            1 姓名，2 职称，3 所属医院
	 */
	private void setDoctorUpdateInfo(int type) {
		// The dialog opens before the network test, so both branches close it: onRequestFinish on
		// the request path, and an explicit stop in the offline branch.
		ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
		// A net type of 0 takes the offline branch and sends nothing.
		if (TUtils.getNetType(getApplicationContext()) != 0) {
			if (httpRequest != null)
				httpRequest.cancel();
			// Every profile field is sent; only the one matching type comes from et_name and the
			// rest repeat doctorBean. For example, type 2 sends the typed title with the bean's
			// realname and hospital unchanged. Numeric fields become strings by appending an empty
			// string.
			httpRequest = NetworkTask.getInstance().setDoctorUpdateInfo(
					MyApplication.getInstance().loginBean.getAccess_token(),
					(doctorBean!=null?doctorBean.getId() + "":""),// doctorId
					type==1?et_name.getText().toString():(doctorBean!=null?doctorBean.getRealname():""),// realname
					type==2?et_name.getText().toString():(doctorBean!=null?doctorBean.getTitle():""),// title
					type==3?et_name.getText().toString():(doctorBean!=null?doctorBean.getHospital():""),// hospital
					(doctorBean!=null?doctorBean.getDescriptions():""),// descriptions
					(doctorBean!=null?doctorBean.getProjects():""),// projects
					(doctorBean!=null?doctorBean.getEnabled()+"":""),// enabled
					(doctorBean!=null?doctorBean.getPublish()+"":""),// publish
					(doctorBean!=null?doctorBean.getCountry():""),// country
					(doctorBean!=null?doctorBean.getProvince():""),// province
					(doctorBean!=null?doctorBean.getCity():""),// city
					(doctorBean!=null?doctorBean.getDistrict():""),// district
					(doctorBean!=null?doctorBean.getAddress():""),// address
					(doctorBean!=null?doctorBean.getLatitude():""),// latitude
					(doctorBean!=null?doctorBean.getLongitude():""),// longitude
					(doctorBean!=null?doctorBean.getSuperioritys():""),// superioritys
					(doctorBean!=null?doctorBean.getWinning():""),//winning
					new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>() {
					}.getType()) {

						// Closes the progress dialog whichever way the request ends.
						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							// 结束
							ToastUtils.stopProgressDialog();
						}

						// Shows the server's response text, or the generic failure string when
						// that text is empty.
						@Override
						public void onFail(String msg,
								String responseString) {
							ToastUtils
									.showMessage(
											TextUtils.isEmpty(responseString) ? getString(R.string.str_doSomeThingFail)
													: responseString,
											getApplicationContext());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage("服务器异常",
									getApplicationContext());
						}

						@Override
						public void onSuccess(
								DoctorBean obj) {
							ToastUtils.showMessage(
									getString(R.string.str_doSomeThingSuccess),
									getApplicationContext());
							// Posts the saved DoctorBean so screens registered on the bus refresh
							// before this one closes. Without a doctorBean the manager's name was
							// saved: the manager's screens listen for the BrokersBean.
							if (doctorBean == null) {
								MyApplication.getInstance().brokersBean.setRealname(obj.getRealname());
								EventBus.getDefault().post(MyApplication.getInstance().brokersBean);
							} else {
								EventBus.getDefault().post(obj);
							}
							// The screen closes only on success, so after a failure the user can
							// edit and save again.
							finish();
						}
					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			ToastUtils.stopProgressDialog();
		}
	}

	/*
	 * 验证
	 */
	public boolean check(){
		if(doctorBean!=null&&doctorBean.getPublish()==15){
			ToastUtils.showMessage(getString(R.string.str_update_prompt),
					getApplicationContext());
		} else if ("".equals(et_name.getText().toString().trim())) {
			ToastUtils.showMessage(str+"不能为空",
					getApplicationContext());
		}else if("姓名".equals(str)&&!"".equals(et_name.getText().toString().trim())&&et_name.getText().toString().trim().length()>10){
			ToastUtils.showMessage(str+"字数1~10位",
					getApplicationContext());
		}else if("所属医院".equals(str)&&!"".equals(et_name.getText().toString().trim())&&et_name.getText().toString().trim().length()>25){
			ToastUtils.showMessage(str+"字数1~25位",
					getApplicationContext());
		}else if(et_name.getText().toString().trim().equals(content)){
			ToastUtils.showMessage("数据未变更，无需保存",
					getApplicationContext());
		}else{
			return true;
		}
		return false;
	}

	/**
	 * Hides the keyboard from whichever view holds focus, and only while the input method is
	 * active.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Cancels any request still pending when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止请求
		if (httpRequest != null)
			httpRequest.cancel();
	}
}
