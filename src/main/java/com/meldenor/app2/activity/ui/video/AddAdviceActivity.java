/*
 * Collects a free-text advice after a meeting or audio session and passes it on to the drug-entry
 * screen. Suggested phrases are fetched over the network and shown as buttons, and tapping one
 * appends it to the text field. Next Step forwards the text plus the extras received by this
 * screen to AddDrugsActivity, and an OK result from it finishes this screen too. Skip or the back
 * key opens a confirmation dialog that may send an end-meeting or end-audio request before
 * finishing. getIntentData runs in both onCreate and onNewIntent, so a new intent can replace the
 * stored extras while the screen stays open.
 */
package com.meldenor.app2.activity.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.appstart.AppStart;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentBean;
import com.meldenor.app2.json.bean.MeetingBean;
import com.meldenor.app2.json.bean.audio.AudioBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.FlowLayout;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddAdviceActivity extends BaseActivity implements OnClickListener {
	final String LOG_TAG = AddAdviceActivity.class.getName();
	private FlowLayout layout_adviceList;
	private EditText et_content;
	/**
	 * Each entry's index is stored as the tag of its button in showAdviceList, and the click
	 * listener uses that tag to read the entry back.
	 */
	private List<String> adviceList = new ArrayList<>();
	private MeetingBean meetingBean;
	private AudioBean audioBean;
	private AppointmentBean appointmentBean;
	private int isFromOrder;
	private int audioOrVideo;
	private Button btn_nextStep;
	private String request_id;
	/**
	 * Appends the tapped phrase, with a full-width comma before it unless the field is empty; e.g.
	 * tapping "A" then "B" gives "A，B". Text typed by hand counts as non-empty too.
	 */
	OnClickListener adviceClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (StringUtils.isEmpty(et_content.getText().toString())) {
				et_content.append(adviceList.get((Integer) v.getTag()));
			} else {
				et_content.append("，" + adviceList.get((Integer) v.getTag()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_advice);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Views must be looked up before initView and initListener, and before the network
		// callback calls showAdviceList.
		findViewById();
		getIntentData(getIntent());
		initView();
		initListener();
		getAdviceList();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getIntentData(intent);
	}

	@Override
	protected void findViewById() {
		layout_adviceList = (FlowLayout) this.findViewById(R.id.fl_adviceList);
		et_content = (EditText) findViewById(R.id.et_advice);
		btn_nextStep = (Button) findViewById(R.id.btn_nextStep);
		((TextView) this.findViewById(R.id.tv_title))
				.setText(R.string.str_addAdvice);
	}

	/**
	 * Missing int extras default to 0. Only one bean is read per call: audioBean is read only when
	 * no meetingBean extra is present.
	 */
	public void getIntentData(Intent intent) {
		if (intent != null) {
			this.request_id = intent.getStringExtra("request_id");
			this.isFromOrder = intent.getIntExtra("isFromOrder", 0);
			this.audioOrVideo = intent.getIntExtra("audioOrVideo", 0);
			this.appointmentBean = (AppointmentBean) intent
					.getSerializableExtra("appointmentBean");
			if (intent.hasExtra("meetingBean")) {
				this.meetingBean = (MeetingBean) intent
						.getSerializableExtra("meetingBean");
			} else {
				this.audioBean = (AudioBean) intent
						.getSerializableExtra("audioBean");
			}

		}
	}

	@Override
	protected void initView() {
		// Hides the title-bar back button so that leaving goes through the skip/back confirmation
		// dialog.
		findViewById(R.id.ib_back).setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.btn_nextStep).setOnClickListener(this);
		findViewById(R.id.btn_skip).setOnClickListener(this);
	}

	public void showAdviceList() {
		// Rebuilds all buttons, so calling this again after the list changes leaves no stale
		// buttons.
		layout_adviceList.removeAllViews();
		for (int i = 0; i < adviceList.size(); i++) {
			Button button = new Button(this);
			// The button is added before getLayoutParams is called because a freshly created view
			// has no layout params until it is attached to a parent.
			layout_adviceList.addView(button);
			button.setBackgroundResource(R.drawable.advice_selector);
			button.setTag(i);
			// 7.5dp of padding and a 40dp height are converted to pixels for the current screen
			// density.
			int padding = PublicUtil.dip2px(getApplicationContext(), 7.5f);
			button.setPadding(padding, padding, padding, padding);
			button.getLayoutParams().height = PublicUtil.dip2px(
					getApplicationContext(), 40);
			button.setText(adviceList.get(i));
			button.setOnClickListener(adviceClickListener);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_nextStep:
			// Empty text blocks the next step and shows a toast instead.
			if (!StringUtils.isEmpty(et_content.getText().toString())) {
				intent = new Intent(AddAdviceActivity.this,
						AddDrugsActivity.class);
				// meetingBean takes priority, and audioBean is sent otherwise, even if it is null.
				if(meetingBean != null){
					intent.putExtra("meetingBean", meetingBean); 

				}else{
				intent.putExtra("audioBean", audioBean); 
				}
				intent.putExtra("advice", et_content.getText().toString()); 
				intent.putExtra("request_id", request_id);
				intent.putExtra("isFromOrder", this.isFromOrder);
				intent.putExtra("audioOrVideo", this.audioOrVideo);
				intent.putExtra("appointmentBean", appointmentBean);
				// Request code 1 is what onActivityResult checks before finishing this screen.
				startActivityForResult(intent, 1);
			} else {
				ToastUtils.showMessage("医嘱不能为空", getApplicationContext());
			}
			break;
		case R.id.btn_skip:// 跳过
			showFinishDialog();
			break;
		default:  
			break;
		}
	}

	public void showFinishDialog() {
		new IOSAlertDialog(AddAdviceActivity.this)
				.builder()
				.setPrompt_content_value("您还没有填写医嘱和建议用药。\n您确定要退出吗？")
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With audioOrVideo 0 the stored bean decides which session is ended,
						// while 5 and 6 force endMeeting and endAudio. E.g. with audioOrVideo 5,
						// isFromOrder 0 and only audioBean set, endMeeting returns early because
						// meetingBean is null.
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
						// The end requests are not awaited, so the screen finishes right away and
						// their callbacks only log.
						mFinish();
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	public void mFinish() {
		// When MyApplication's list holds one entry or none, AppStart is launched before this
		// screen finishes.
		if (MyApplication.getInstance().list.size() <= 1) {
			startActivity(new Intent(AddAdviceActivity.this, AppStart.class));
		}
		finish();
	}

	// Back is handled in onKeyDown
	@Override
	public void onBackPressed() {
	}

	public void endMeeting() {
		// With isFromOrder 0 the id comes from the meeting bean's token. Any other value keeps the
		// request_id taken from the intent.
		if (isFromOrder == 0) {
			if (meetingBean == null) {
				return;
			}
			request_id = meetingBean.getRequest_token();
		} else if (isFromOrder == 1) {
		}
		NetworkTask.getInstance().endMeeting(request_id,
				new ResponseCallback<JsonBean>(
						new TypeToken<JsonBean>() {
						}.getType()) {

					@Override
					public void onSuccess(JsonBean obj) {
						LogUtil.i(LOG_TAG, "结束视频成功");
					}

					@Override
					public void onFail(String statue, String msg) {
						LogUtil.i(LOG_TAG, "结束视频失败,statue :" + statue + ",msg  :"
								+ msg);
					}

					@Override
					public void onRequestFail() {
						LogUtil.i(LOG_TAG, "结束视频失败");
					}
				});
	}

	public void endAudio() {
		// Same id selection as endMeeting, but using the audio bean's voice id. The access token
		// from MyApplication is sent with the request.
		if (isFromOrder == 0) {
			if (audioBean == null) {
				return;
			}
			request_id = audioBean.getVoice_id();
		} else if (isFromOrder == 1) {
		}
		NetworkTask.getInstance().endAudio(
				MyApplication.getInstance().getAccessToken(),
				request_id, 2, new ResponseCallback<JsonBean>(
						new TypeToken<JsonBean>() {
						}.getType()) {

					@Override
					public void onSuccess(JsonBean obj) {
						LogUtil.i(LOG_TAG, "结束语音成功");
					}

					@Override
					public void onFail(String statue, String msg) {
						LogUtil.i(LOG_TAG, "结束语音失败,statue :" + statue + ",msg  :"
								+ msg);
					}

					@Override
					public void onRequestFail() {
						LogUtil.i(LOG_TAG, "结束语音失败");
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press opens the dialog and is consumed by returning true. Other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showFinishDialog();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public void getAdviceList() {
		// The progress dialog is closed in onRequestFinish.
		ToastUtils.startProgressDialog(this, "数据加载中...");
		NetworkTask.getInstance().getAdviceList(
				new ResponseCallback<List<String>>(
						new TypeToken<JsonBean<List<String>>>() {
						}.getType()) {

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onSuccess(List<String> obj) {
						// A null result leaves the current phrases and buttons as they are.
						// Otherwise the list is replaced and the buttons are rebuilt.
						if (obj == null) {
							return;
						}
						adviceList.clear();
						adviceList.addAll(obj);
						showAdviceList();
					}

					@Override
					public void onFail(String statue, String msg) {
						ToastUtils.showMessage("获取医嘱建议列表失败",
								getApplicationContext());
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage("获取医嘱建议列表失败",
								getApplicationContext());
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the drug screen is passed up to this screen's caller before
		// finishing. A cancelled result leaves this screen open for editing.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				setResult(RESULT_OK);
				mFinish();
			}
		}
	}
}
