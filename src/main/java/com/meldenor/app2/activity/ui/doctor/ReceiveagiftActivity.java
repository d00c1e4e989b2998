/*
 * Shows a doctor's profile, a QR image keyed by the doctor's id and the current state of a gift
 * claim, with a button that moves the claim forward. initView reads the intent through
 * getIntentData, fills in the profile and then picks the button state. An unclaimed gift (receive
 * not 1) shows sample text and a next button. A claimed gift uses details passed in the intent
 * when isReceive is set, and otherwise fetches them with getGiftInfo. The next button opens the
 * address form for a result, and any result for that request closes this screen.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.GiftBean;
import com.meldenor.app2.json.bean.GiftDetailsBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class ReceiveagiftActivity extends BaseActivity implements View.OnClickListener
{
	
	private ImageButton ib_back;

	private TextView tv_title;

	private ImageView img_doctorHead;

	private TextView tv_doctorname, tv_professional, tv_str_hospital, tv_course;

	private TextView tv_doctorexpertise;

	private Button btn_sample;

	private FButton btn_mix;

	/**
	 * Shared by all click branches; each branch assigns it before using it.
	 */
	private Intent intent;

	private GiftBean giftBean;

	private DoctorBean doctorBean;

	private ImageView img_doctor_code;

	private GiftDetailsBean giftDetailsBean;

	/**
	 * Set from the intent. When true, the gift details come from the intent instead of the
	 * network, and leaving with back reports a result.
	 */
	private boolean isReceive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_receiveagift);
		findViewById();
		// getIntentData runs inside initView, so the profile views must already be found at that
		// point.
		initView();
		initListener();
	}

	@Override
	protected void findViewById()
	{
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		btn_mix = (FButton) findViewById(R.id.btn_mix);
		btn_sample = (Button) findViewById(R.id.btn_sample);
		img_doctorHead = (ImageView) findViewById(R.id.img_doctorHead);
		img_doctor_code = (ImageView) findViewById(R.id.img_doctor_code);
		tv_doctorname = (TextView) findViewById(R.id.tv_doctorname);
		tv_professional = (TextView) findViewById(R.id.tv_professional);
		tv_str_hospital = (TextView) findViewById(R.id.tv_str_hospital);
		tv_course = (TextView) findViewById(R.id.tv_course);
		tv_doctorexpertise = (TextView) findViewById(R.id.tv_doctorexpertise);
	}

	@Override
	protected void initView()
	{
		tv_title.setText(getString(R.string.str_receiveagift));
		getIntentData();
	}

	public void getIntentData()
	{
		if(getIntent() != null)
		{
			// doctorBean and giftBean are dereferenced below without null checks, so the caller
			// must pass both.
			doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
			giftBean = (GiftBean) getIntent().getSerializableExtra("giftBean");
			isReceive = getIntent().getBooleanExtra("isReceive", false);
			if(isReceive)
			{
				// giftDetailsBean is read from the intent only when isReceive is true.
				giftDetailsBean = (GiftDetailsBean) getIntent().getSerializableExtra("giftDetailsBean");
			}
		}
		ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), img_doctorHead,
		    MyApplication.getDocLPImgOption());
		// The QR image address ends with the doctor's id.
		ImageLoader.getInstance().displayImage("http://app.clinic.example/api/qrcode/" + doctorBean.getId(), img_doctor_code,
		    MyApplication.getDisplayOptions());
		tv_doctorname.setText(doctorBean.getRealname());
		if(!StringUtils.isEmpty(doctorBean.getTitle()))
		{
			tv_professional.setText(doctorBean.getTitle());
		}
		else
		{
			tv_professional.setText("职称" + getString(R.string.str_notSet));
		}
		if(!StringUtils.isEmpty(doctorBean.getHospital()))
		{
			tv_str_hospital.setText(doctorBean.getHospital());
		}
		else
		{
			tv_str_hospital.setText("医疗机构" + getString(R.string.str_notSet));
		}
		// The subject is shown only when both the project id and the project name are non-empty.
		if(!StringUtils.isEmpty(doctorBean.getProjectid()) && !StringUtils.isEmpty(doctorBean.getProjectname()))
		{
			tv_course.setText(doctorBean.getProjectname());
		}
		else
		{
			tv_course.setText("诊疗科目" + getString(R.string.str_notSet));
		}
		// A receive value of 1 means details exist: with isReceive they were passed in, otherwise
		// they are fetched by id and type. Any other value shows the unclaimed layout through
		// initView(null).
		if(giftBean.getReceive() == 1)
		{
			if(isReceive)
			{
				initView(giftDetailsBean);
			}
			else
			{
				getGiftInfo(giftBean.getId(), giftBean.getType());
			}
		}
		else
		{
			initView(null);
		}
	}

	@Override
	protected void initListener()
	{
		ib_back.setOnClickListener(this);
		btn_mix.setOnClickListener(this);
		btn_sample.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ib_back:
			// Only when isReceive is set does back set result code 99 and post the integer 121 on
			// the default bus; in every case it then finishes.
			if(isReceive)
			{
				intent = new Intent(ReceiveagiftActivity.this, GiftReceivingAddressActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(99, intent);
				EventBus.getDefault().post(121);
			}
			finish();
			break;
		case R.id.btn_sample:
			intent = new Intent(ReceiveagiftActivity.this, GiftSampleActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_mix:
			// For a claimed gift the button acts only when details are loaded and the state is
			// "4". The other states disable it in initView(GiftDetailsBean).
			if(giftBean.getReceive() == 1)
			{
				if(giftDetailsBean != null && "4".equals(giftDetailsBean.getState()))
				{
					intent = new Intent(ReceiveagiftActivity.this, GiftDetailsActivity.class);
					intent.putExtra("giftDetailsBean", giftDetailsBean);
					startActivity(intent);
				}
			}
			else
			{
				// 如果不是15的话，那么就需要处理一下
				if(doctorBean.getPublish() != 15)
				{
					ToastUtils.showMessage("您的信息当前未审核通过，无法领取水晶摆台。", getApplicationContext());
				}
				else
				{
					// 如果没领到，需要跳转到下一下页面进行填写地址
					intent = new Intent(ReceiveagiftActivity.this, GiftReceivingAddressActivity.class);
					// Request code 98 is matched in onActivityResult, which closes this screen
					// when the address form returns.
					intent.putExtra("doctorBean", doctorBean);
					intent.putExtra("giftBean", giftBean);
					startActivityForResult(intent, 98);
				}
			}
			break;
		}
	}

	private void getGiftInfo(int id, int type)
	{
		// The progress dialog opens before the connectivity check. The offline branch stops it,
		// and onRequestFinish stops it once a request ends.
		ToastUtils.startProgressDialog(this, "正在加载，请稍后...");
		if(TUtils.getNetType(getApplicationContext()) != 0)
		{
			// A fetch still in flight is cancelled before a new one starts.
			if(httpRequest != null)
			{
				httpRequest.cancel();
			}
			httpRequest = NetworkTask.getInstance().getGiftInfo(id, type,
			    new ResponseCallback<GiftDetailsBean>(new TypeToken<JsonBean<GiftDetailsBean>>()
			    {
			    }.getType())
			    {
				    @Override
				    public void onRequestFinish()
				    {
					    super.onRequestFinish();
					    ToastUtils.stopProgressDialog();
				    }

				    @Override
				    public void onFail(String status, String msg)
				    {
					    ToastUtils.showMessage(StringUtils.isEmpty(msg) ? "加载失败，请稍后重试" : msg, getApplicationContext());
				    }

				    @Override
				    public void onRequestFail()
				    {
					    ToastUtils.showMessage("加载失败，请稍后重试", getApplicationContext());
				    }

				    @Override
				    public void onSuccess(GiftDetailsBean obj)
				    {
					    // The fetched details are kept in the field so that the btn_mix handler
					    // can open GiftDetailsActivity for state "4".
					    giftDetailsBean = obj;
					    initView(giftDetailsBean);
				    }
			    });
		}
		else
		{
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			ToastUtils.stopProgressDialog();
		}
	}

	private void initView(GiftDetailsBean giftDetailsBean)
	{
		// State "0" shows a disabled waiting button, "4" an enabled green button for viewing
		// shipping details, and any other state a disabled failure button. The sample button is
		// hidden in all three cases.
		if(giftDetailsBean != null)
		{
			tv_doctorexpertise.setText(giftDetailsBean.getDescriptions());
			if("0".equals(giftDetailsBean.getState()))
			{
				btn_sample.setVisibility(View.GONE);
				btn_mix.setVisibility(View.VISIBLE);
				btn_mix.setButtonColor(getResources().getColor(R.color.edit_hint));
				btn_mix.setText("等待平台处理");
				btn_mix.setEnabled(false);
			}
			else if("4".equals(giftDetailsBean.getState()))
			{
				btn_sample.setVisibility(View.GONE);
				btn_mix.setVisibility(View.VISIBLE);
				btn_mix.setButtonColor(getResources().getColor(R.color.green));
				btn_mix.setText("已发货，查看详情");
				btn_mix.setEnabled(true);
			}
			else
			{
				btn_sample.setVisibility(View.GONE);
				btn_mix.setVisibility(View.VISIBLE);
				btn_mix.setButtonColor(getResources().getColor(R.color.edit_hint));
				btn_mix.setText("发货失败");
				btn_mix.setEnabled(false);
			}
		}
		else
		{
			// With no details, example text is shown, and both the sample button and an enabled
			// green next button appear.
			tv_doctorexpertise
			    .setText("范例：熟练掌握各种小儿心血管病的诊治。精通小儿超声心动图检查及各种先天性心脏病心导管检查，尤其是在先天性心脏病介入治疗有较高造诣，为国内开展小儿先天性心脏病介入治疗的著名专家之一。");
			btn_sample.setVisibility(View.VISIBLE);
			btn_mix.setVisibility(View.VISIBLE);
			btn_mix.setButtonColor(getResources().getColor(R.color.green));
			btn_mix.setText("下一步");
			btn_mix.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Any result for request 98 closes this activity, whatever its result code.
		case 98:
			try
			{
				finish();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
}
