/*
 * Lets a doctor confirm the advice text and suggested medicines for a consultation, then submits
 * them to the server. onCreate reads the launching intent first, because showData builds the list
 * header from those extras: patient and clinic details from the appointment, meeting or audio
 * bean, plus the editable advice and medicine views. initListener must run after showData, since
 * showData is what assigns mRadioButton. The plus and minus buttons change medicine counts in
 * place, and the radio button clears the list after a confirmation dialog. The confirm button
 * sends comma-joined medicine data; the back key or back button instead returns the edited list to
 * the caller.
 */
package com.meldenor.app2.activity.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.MedicIneSelectAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentBean;
import com.meldenor.app2.json.bean.MedicineBean;
import com.meldenor.app2.json.bean.MeetingBean;
import com.meldenor.app2.json.bean.audio.AudioBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.MRadioButton;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认医嘱和建议药物
 */
public class ConfirmAdviceActivity extends BaseActivity implements
		OnClickListener, MRadioButton.OnCheckChangeListener {

	/**
	 * Tag used by the end-meeting and end-audio log lines.
	 */
	final String LOG_TAG = ConfirmAdviceActivity.class.getName();
	private String advice;
	// 建议用药
	private List<MedicineBean> list = new ArrayList<MedicineBean>();
	/**
	 * 1 means the data comes from appointmentBean and request_id, while 0 means it comes from
	 * meetingBean or audioBean; other values match no branch below.
	 */
	private int isFromOrder;
	private MRadioButton mRadioButton;
	private EditText et_advice, et_durgs;
	private String request_id;
	private AppointmentBean appointmentBean;
	private MeetingBean meetingBean;
	/**
	 * Read from the intent; addAdviceAndDurgs and its success callback branch only on the values
	 * 0, 5 and 6.
	 */
	private int audioOrVideo;
	private AudioBean audioBean;
	private BaseAdapter adapter;
	private PullToRefreshListView listView;
	private BaseAdapter emptyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_confirm_advice);
		findViewById();
		getIntentData();
		showData();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.str_adviceAndDurgs);
	}

	/**
	 * 获取活动传递过来的数据
	 */
	public void getIntentData() {
		if (getIntent() != null) {
			advice = getIntent().getStringExtra("advice");
			// Replaces the empty initial list with the one the caller passed, so count edits below
			// change those same MedicineBean objects.
			list = (List<MedicineBean>) getIntent().getSerializableExtra(
					"list");
			request_id = getIntent().getStringExtra("request_id");
			isFromOrder = getIntent().getIntExtra("isFromOrder", 0);

			// Passing the field as the default keeps 0 when the extra is absent.
			audioOrVideo = getIntent().getIntExtra("audioOrVideo",
					audioOrVideo);
			appointmentBean = (AppointmentBean) getIntent().getSerializableExtra("appointmentBean");
			// Only one of meetingBean and audioBean is read, so at most one of them is non-null
			// for the header and request choices.
			if (getIntent().hasExtra("meetingBean")) {
				meetingBean = (MeetingBean) getIntent().getSerializableExtra(
						"meetingBean");
			} else {
				audioBean = (AudioBean) getIntent().getSerializableExtra(
						"audioBean");
			}
		}
	}

	@Override
	protected void initView() {
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		mRadioButton.setCheckChangeListener(this);
	}

	/**
	 * 显示数据
	 */
	public void showData() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout_head = inflater.inflate(
				R.layout.layout_confirm_advice_head, null);

		// The order path takes all header details from the first order item's appointment, and the
		// sex code 1 is shown as 男 with anything else as 女.
		if (isFromOrder == 1) {
			((TextView) layout_head.findViewById(R.id.tv_userName))
					.setText(appointmentBean.getOrder_item().get(0).getAppointment()
							.getPatients().getRealname());
			((TextView) layout_head.findViewById(R.id.tv_userAge_sex)).setText((appointmentBean.getOrder_item().get(0).getAppointment()
                    .getPatients()
                    .getSex() == 1 ? "男" : "女")
                    + "　" + appointmentBean.getOrder_item().get(0).getAppointment().getAge() + "岁");
			((TextView) layout_head.findViewById(R.id.tv_pharmacyName))
					.setText(appointmentBean.getOrder_item().get(0).getAppointment()
							.getClinic().getName());
			((TextView) layout_head.findViewById(R.id.tv_address))
					.setText("地址："
							+ appointmentBean.getOrder_item().get(0).getAppointment()
									.getClinic().getAddress());
			((TextView) layout_head.findViewById(R.id.tv_phone))
					.setText("电话："
							+ appointmentBean.getOrder_item().get(0).getAppointment()
									.getClinic().getPhone());

		} else if (isFromOrder == 0) {
			if (meetingBean != null) {

				((TextView) layout_head.findViewById(R.id.tv_userName))
						.setText(meetingBean.getPatient().getName());
				((TextView) layout_head.findViewById(R.id.tv_userAge_sex)).setText((meetingBean
								.getPatient().getSex() == 1 ? "男" : "女")
								+ "　"
								+ meetingBean.getPatient().getAge() + "岁");
				((TextView) layout_head.findViewById(R.id.tv_pharmacyName))
						.setText(meetingBean.getTenant().getName());
				((TextView) layout_head.findViewById(R.id.tv_address))
						.setText("地址："
								+ meetingBean.getTenant().getAddress());
				((TextView) layout_head.findViewById(R.id.tv_phone))
						.setText("电话："
								+ meetingBean.getTenant().getPhone());
			} else if (audioBean != null) {

				((TextView) layout_head.findViewById(R.id.tv_userName))
						.setText(audioBean.getName());
				((TextView) layout_head.findViewById(R.id.tv_userAge_sex))
						.setText((audioBean.getSex() == 1 ? "男" : "女")
								+ "　" + audioBean.getAge() + "岁");
				((TextView) layout_head.findViewById(R.id.tv_pharmacyName))
						.setText(audioBean.getTenant_name());
				((TextView) layout_head.findViewById(R.id.tv_address))
						.setText("地址：" + audioBean.getTenant_address());
				((TextView) layout_head.findViewById(R.id.tv_phone)).setText("电话："
						+ audioBean.getTenant_phone());
			}
		}

		// These views live in the header, so they exist only after this inflate; that is why
		// initListener runs after showData.
		mRadioButton = (MRadioButton) layout_head.findViewById(R.id.rb_durgs);
		et_advice = (EditText) layout_head.findViewById(R.id.et_advice);
		et_advice.setText(advice);
		et_durgs = (EditText) layout_head.findViewById(R.id.et_durgs);
		listView.getRefreshableView().addHeaderView(layout_head);

		// An empty list starts in the no-medicine state with the fixed text shown. The activity
		// registers as the radio's check listener only later in initListener, so this initial
		// state does not go through onCheckChange and its dialog.
		if (list.isEmpty()) {
			mRadioButton.setChecked(true);
			et_durgs.setVisibility(View.VISIBLE);
			et_durgs.setText("不建议用药");
		} else {
			mRadioButton.setChecked(false);
			et_durgs.setVisibility(View.GONE);
		}
		setAdapter();
		View layout_footer = inflater.inflate(
				R.layout.layout_confirm_advice_footer, null);
		layout_footer.findViewById(R.id.btn_yes).setOnClickListener(this);
		listView.getRefreshableView().addFooterView(layout_footer);
	}

	/**
	 * Creates the adapter once and only notifies it afterwards, so the same list instance must
	 * stay shared with the adapter.
	 */
	public void setAdapter() {
		// Refresh current page state
		if (adapter == null) {
			// The activity is passed as the click listener, and onClick reads each plus or minus
			// view's tag as an Integer index into list.
			adapter = new MedicIneSelectAdapter(this, list, this);
			listView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_reduction:
			// A count of 1 removes the medicine instead of reaching 0; for example, 3 becomes 2,
			// but 1 drops the row.
			MedicineBean medicineBean = list.get((Integer) v.getTag());
			if (medicineBean.getSelectNumber() == 1) {
				list.remove(medicineBean);
			} else {
				medicineBean.setSelectNumber(medicineBean.getSelectNumber() - 1);
			}
			setAdapter();
			break;

		case R.id.img_selectAdd:
			MedicineBean medicineBean_add = list.get((Integer) v.getTag());
			medicineBean_add
					.setSelectNumber(medicineBean_add.getSelectNumber() + 1);
			setAdapter();
			break;
		case R.id.ib_back:
			dataFinish();
			break;
		case R.id.btn_yes:
			addAdviceAndDurgs();
			break;
		}
	}

	/**
	 * Operation 2 returns the possibly edited list without submitting, so the caller can keep the
	 * changes.
	 */
	public void dataFinish() {
		Intent itnt = new Intent();
		itnt.putExtra("operation", 2);
		itnt.putExtra("list", (Serializable) list);
		setResult(Activity.RESULT_OK, itnt);
		finish();
	}

	@Override
	public void onCheckChange(final MRadioButton mRadioButton, boolean isCheck) {
		// Checking asks for confirmation first: cancel unchecks the radio again, and only confirm
		// empties the list.
		if (isCheck) {
			new IOSAlertDialog(ConfirmAdviceActivity.this)
					.builder()
					.setPrompt_content_value(
							"确定选择不建议用药吗？\n如选择不建议用药，您已选择的药品将会清空。")
					.setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							mRadioButton.setChecked(false);
						}
					})
					.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							list.clear();
							setAdapter();
							et_durgs.setVisibility(View.VISIBLE);
							et_durgs.setText("不建议用药");
						}
					}).show();
		} else {
			// Unchecking hides the fixed text and reattaches the adapter, creating it if it was
			// never built.
			et_durgs.setVisibility(View.GONE);
			if (adapter == null)
				setAdapter();
			else
	    		listView.setAdapter(adapter);
			
		}
	}

	/**
	 * 发送请求，添加建议、用药
	 */
	public void addAdviceAndDurgs() {
		ToastUtils.startProgressDialog(this, "正在添加...");
		advice = et_advice.getText().toString();
		// Builds three parallel comma-separated strings in list order; for example, A with count 2
		// from X and B with count 1 from Y give "A,B", "2,1" and "X,Y". An empty list sends three
		// empty strings.
		StringBuffer mString = new StringBuffer();
		StringBuffer numString = new StringBuffer();
		StringBuffer companyString = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// A comma goes into all three buffers before each entry, but only once mString already
			// holds text, so the positions stay aligned.
			if (!StringUtils.isEmpty(mString.toString())) {
				mString.append(",");
				numString.append(",");
				companyString.append(",");
			}
			mString.append(list.get(i).getName());
			numString.append(list.get(i).getSelectNumber());
			companyString.append(list.get(i).getCompany());
		}
		// onRequestFinish closes the progress dialog opened above for every outcome; the failure
		// callbacks only show a message and keep the screen open.
		ResponseCallback responseCallback = new ResponseCallback(
				new TypeToken<JsonBean>() {
				}.getType()) {

			@Override
			public void onRequestFinish() {
				super.onRequestFinish();
				ToastUtils.stopProgressDialog();
			}

			@Override
			public void onSuccess(Object object) {
				// endMeeting runs for a meeting with audioOrVideo 0 or for the value 5, and
				// endAudio runs for an audio bean with 0 or for the value 6.
				if (meetingBean != null && audioOrVideo == 0) {
					endMeeting();
				}

				if (audioOrVideo == 5) {
					endMeeting();
				}

				if (audioBean != null && audioOrVideo == 0) {
					endAudio();
				}
				if (audioOrVideo == 6) {
					endAudio();
				}

				ToastUtils.showMessage("添加成功", getApplicationContext());
				Intent itnt = new Intent();
				// Operation 1 tells the caller the advice was saved, unlike the operation 2 that
				// dataFinish returns.
				itnt.putExtra("operation", 1);
				setResult(Activity.RESULT_OK, itnt);
				EventBus.getDefault().post(130);
				mFinish();
			}

			@Override
			public void onFail(String statue, String msg) {
				ToastUtils.showMessage("添加医嘱和建议用药失败",
						getApplicationContext());
			}

			@Override
			public void onRequestFail() {
				ToastUtils.showMessage("添加医嘱和建议用药失败",
						getApplicationContext());
			}
		};
		// The meeting path sends the meeting's request token and the audio path sends the voice
		// id. The order path sends request_id to whichever endpoint matches audioOrVideo.
		if (isFromOrder == 0) {
			if (meetingBean != null) {
				NetworkTask.getInstance().addAdvice(advice,
						mString.toString(), numString.toString(),
						companyString.toString(), meetingBean.getRequest_token(),
						responseCallback);
			} else {
				NetworkTask.getInstance().addAdviceForAudio(advice,
						mString.toString(), numString.toString(),
						companyString.toString(), audioBean.getVoice_id(),
						responseCallback);
			}

		} else if (isFromOrder == 1) {
			if (audioOrVideo == 5) {
				NetworkTask.getInstance().addAdvice(advice,
						mString.toString(), numString.toString(),
						companyString.toString(), request_id,
						responseCallback);
			} else if (audioOrVideo == 6) {
				NetworkTask.getInstance().addAdviceForAudio(advice,
						mString.toString(), numString.toString(),
						companyString.toString(), request_id,
						responseCallback);
			}

		}
	}

	/**
	 * 咨询结束
	 */
	public void endMeeting() {

		// For the order path this uses the request_id from the intent; otherwise it overwrites
		// request_id with the meeting token.
		if (meetingBean != null || isFromOrder == 1) {

			if (isFromOrder == 0) {
				request_id = meetingBean.getRequest_token();
				if (meetingBean == null)
					return;
			} else if (isFromOrder == 1) {

			}
			// Its result is only logged, so a failed end call does not change what the user sees.
			NetworkTask.getInstance().endMeeting(request_id,
					new ResponseCallback(new TypeToken<JsonBean>() {
					}.getType()) {

						@Override
						public void onSuccess(Object object) {
							LogUtil.i(LOG_TAG, "结束视频成功");
						}

						@Override
						public void onFail(String statue, String msg) {
							LogUtil.i(LOG_TAG, "结束视频失败,statue :"
									+ statue + ",msg  :" + msg);
						}

						@Override
						public void onRequestFail() {
							LogUtil.i(LOG_TAG, "结束视频失败");
						}
					});
		}
	}

	/**
	 * 结束语音聊天
	 */
	public void endAudio() {
		// Like endMeeting, the non-order path takes its id from the audio bean, and the order path
		// keeps the intent's request_id.
		if (isFromOrder == 0) {
			if (audioBean == null)
				return;
			request_id = audioBean.getVoice_id();
		} else if (isFromOrder == 1) {

		}
		// Besides the id, the call sends the application's access token and the fixed value 2; its
		// outcome is only logged.
		NetworkTask.getInstance().endAudio(
				MyApplication.getInstance().getAccessToken(), request_id, 2,
				new ResponseCallback(new TypeToken<JsonBean>() {
				}.getType()) {

					@Override
					public void onSuccess(Object object) {
						LogUtil.i(LOG_TAG, "结束语音成功");
					}

					@Override
					public void onFail(String statue, String msg) {
						LogUtil.i(LOG_TAG, "结束语音失败,statue :"
								+ statue + ",msg  :" + msg);
					}

					@Override
					public void onRequestFail() {
						LogUtil.i(LOG_TAG, "结束语音失败");
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through dataFinish so the caller still receives the edited
		// list.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dataFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void mFinish() {
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
		MyApplication.list.remove(this);
	}

}
