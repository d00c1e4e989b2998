/*
 * Shows an agreement screen for a registered user who still lacks either a doctor role or a
 * clinic, chosen by the "type" extra: 2 means doctor, any other value means clinic. onCreate binds
 * the views, then initView reads the intent extras before it uses type or realname to set the
 * texts and field visibility, and finally the listeners are attached. Tapping the create button
 * requires the agreement box, asks for a real name when none came in, and sends the matching
 * create request through NetworkTask. On success the role flag, token and returned bean go to
 * SPUtil and MyApplication, then DoctorMainActivity starts or the screen returns RESULT_OK.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class AgreementActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tv_title;
	private ImageButton ib_back;
	private Button bt_create;
	private TextView tv_top;
	private TextView tv_service_agreement;

	private CheckBox register_phone_checkbox;
	private EditText et_account;
	/**
	 * Shown and hidden together with et_account.
	 */
	private View view;

	/**
	 * 2 selects the doctor flow; any other value, including the default 1, selects the clinic
	 * flow.
	 */
	private int type;
	private int doctor;
	private int manger;
	/**
	 * Name passed in the intent; when it is empty the name field is shown and the create methods
	 * overwrite this with the typed text.
	 */
	private String realname;
	/**
	 * Only checked for emptiness, in createClinic: empty launches the main screen, non-empty
	 * returns RESULT_OK to the caller instead.
	 */
	private String where;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_agreement);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById()
	{
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_top = (TextView) findViewById(R.id.tv_top);
		register_phone_checkbox = (CheckBox) findViewById(R.id.register_phone_checkbox);
		tv_service_agreement = (TextView) findViewById(R.id.tv_service_agreement);
		et_account = (EditText) findViewById(R.id.et_account);
		bt_create = (Button) findViewById(R.id.bt_create);
		view = (View) findViewById(R.id.view);

	}

	@Override
	protected void initView()
	{
		tv_title.setText(R.string.str_agreement);
		getIntentData();
		// With no name supplied, the name field is made visible so the create methods read and
		// validate it.
		if (StringUtils.isEmpty(realname))
		{
			et_account.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			et_account.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		if (type == 2)
		{
			tv_top.setText("您已注册义大夫账号，但尚未成为义大夫认证医生。您可以使用相同手机号和密码登录医生账户，上传认证材料，通过义大夫审核后，成为义大夫的认证医生。点击“立即成为义大夫医生”。");
			bt_create.setText("立即成为义大夫医生");
			tv_service_agreement.setText("医师协议");
		}
		else
		{
			tv_top.setText("您已注册义大夫账号，但尚未创建义大夫云诊所。您可以使用相同手机号和密码登录管理员账户，创建云诊所，组建属于自己的医疗团队。点击“立即创建云诊所”。");
			bt_create.setText("立即创建云诊所");
			tv_service_agreement.setText("云诊所协议");
		}

	}

	// 获取启动时的参数
	private void getIntentData()
	{
		// A missing "type" extra falls back to 1, which initView and onClick both treat as the
		// clinic case.
		type = getIntent().getIntExtra("type", 1);
		doctor = getIntent().getIntExtra("doctor", 0);
		manger = getIntent().getIntExtra("manager", 0);
		realname = getIntent().getStringExtra("realname");
		where = getIntent().getStringExtra("where");

	}

	@Override
	protected void initListener()
	{
		ib_back.setOnClickListener(this);
		bt_create.setOnClickListener(this);
		tv_service_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_service_agreement:
			Intent intent = new Intent(this, PubWebViewActivity.class);
			intent.putExtra("title", "服务协议");
			// A doctor (type 2) opens the doctor agreement that initView labels "医师协议".
			if (type == 2)
			{
				intent.putExtra("url", "http://app.clinic-service.example/help/doctor-agreement");
			}
			else
			{
				intent.putExtra("url", "http://app.clinic-service.example/help/broker-agreement");
			}
			startActivity(intent);
			break;
		case R.id.bt_create:
			// No request is sent until the agreement box is checked; otherwise only a toast
			// appears.
			if (register_phone_checkbox.isChecked())
			{
				if (type == 2)
				{
					createDoctor();
				}
				else
				{
					createClinic();
				}
			}
			else
			{
				ToastUtils.showMessage("您还未同意协议", AgreementActivity.this);
			}

			break;

		default:
			break;
		}

	}

	private void createClinic()
	{
		// While the name field is shown, it is read on every tap and stored in realname.
		if (et_account.getVisibility() == View.VISIBLE)
		{
			realname = et_account.getText().toString().trim();
			if (StringUtils.isEmpty(realname))
			{
				ToastUtils.showMessage("真实姓名不能为空", AgreementActivity.this);
				return;
			}
		}
		// The progress dialog starts before the network check, so the offline branch below has to
		// stop it as well.
		ToastUtils.startProgressDialog(AgreementActivity.this, "正在创建中,请稍后...");
		// A network type of 0 is treated as offline.
		if (TUtils.getNetType(AgreementActivity.this) != 0)
		{
			NetworkTask.getInstance().createClinic(MyApplication.getInstance().getAccessToken(), realname, new ResponseCallback<ClinicBean>(new TypeToken<ClinicBean>()
			{
			}.getType())
			{

				@Override
				public void onSuccess(ClinicBean obj)
				{
					ToastUtils.stopProgressDialog();
					// Records the manager flag as 1 and posts event 101 on EventBus before
					// deciding where to go next.
					SPUtil.putInt(AgreementActivity.this, "manager", 1);
					EventBus.getDefault().post(101);
					if (StringUtils.isEmpty(where))
					{
						LoginBean loginBean = MyApplication.getInstance().loginBean;
						MyApplication.getInstance().clinicBean = obj;
						// The token saved comes from the login bean held by MyApplication, not
						// from the returned clinic.
						SPUtil.putString(AgreementActivity.this, "access_token", loginBean.getAccess_token());
						SPUtil.saveObjectExt(getApplicationContext(), "clinicBean", obj);
						Intent intent = new Intent(AgreementActivity.this, DoctorMainActivity.class);
						// The role extra is type as a string, e.g. type 1 gives "1".
						intent.putExtra("role", type + "");
						startActivity(intent);

					}
					else
					{
						setResult(RESULT_OK);
						finish();
					}

				}

				@Override
				public void onFail(String status, String msg)
				{
					// Each outcome stops the dialog itself here, unlike createDoctor, which stops
					// it in onRequestFinish.
					ToastUtils.stopProgressDialog();
					ToastUtils.showMessage(msg + "", AgreementActivity.this);

				}

				@Override
				public void onRequestFail()
				{
					ToastUtils.stopProgressDialog();
					ToastUtils.showMessage("服务器异常", AgreementActivity.this);
				}

			});
		}
		else
		{
			ToastUtils.showMessage("未连接网络", AgreementActivity.this);
			ToastUtils.stopProgressDialog();
		}

	}

	/**
	 * Validates the name exactly like createClinic, but on success stores the doctor flag as 2 and
	 * always opens DoctorMainActivity, with no "where" check, no EventBus post and no result
	 * returned.
	 */
	private void createDoctor()
	{
		if (et_account.getVisibility() == View.VISIBLE)
		{
			realname = et_account.getText().toString().trim();
			if (StringUtils.isEmpty(realname))
			{
				ToastUtils.showMessage("真实姓名不能为空", AgreementActivity.this);
				return;
			}
		}
		ToastUtils.startProgressDialog(AgreementActivity.this, "正在创建中,请稍后...");
		if (TUtils.getNetType(AgreementActivity.this) != 0)
		{
			NetworkTask.getInstance().createDoctor(MyApplication.getInstance().getAccessToken(), realname, new ResponseCallback<DoctorBean>(new TypeToken<DoctorBean>()
			{
			}.getType())
			{

				@Override
				public void onSuccess(DoctorBean obj)
				{
					SPUtil.putInt(AgreementActivity.this, "doctor", 2);
					LoginBean loginBean = MyApplication.getInstance().loginBean;
					MyApplication.getInstance().doctorBean = obj;
					SPUtil.saveObjectExt(getApplicationContext(), "doctorBean", obj);
					// Same token source as in createClinic: the login bean, read after the doctor
					// bean is stored.
					SPUtil.putString(AgreementActivity.this, "access_token", loginBean.getAccess_token());
					Intent intent = new Intent(AgreementActivity.this, DoctorMainActivity.class);
					intent.putExtra("role", type + "");
					startActivity(intent);
				}

				@Override
				public void onFail(String status, String msg)
				{
					ToastUtils.showMessage(msg + "", AgreementActivity.this);
				}

				@Override
				public void onRequestFail()
				{
					ToastUtils.showMessage("服务器异常", AgreementActivity.this);
				}

				@Override
				public void onRequestFinish()
				{
					// The only place the dialog is stopped once a request is sent; onSuccess,
					// onFail and onRequestFail leave it running.
					ToastUtils.stopProgressDialog();
					super.onRequestFinish();
				}

			});
		}
		else
		{
			// Offline: nothing is sent, and the dialog opened just above is closed here.
			ToastUtils.showMessage("未连接网络", AgreementActivity.this);
			ToastUtils.stopProgressDialog();
		}
	}
}
