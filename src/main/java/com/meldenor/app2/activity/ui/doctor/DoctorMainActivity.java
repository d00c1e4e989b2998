/*
 * Runs the signed-in home screen for both doctor and clinic accounts. A row of radio buttons
 * switches between four content fragments kept in a list, and a left sliding menu holds a side
 * fragment chosen by role. onCreate first wires push, chat and video-call services and then builds
 * the views, so findViewById must run before initView and initListener. The intent extra "role"
 * equal to "2" picks the doctor versions of the order, service and account fragments; any other
 * value picks the clinic versions. Incoming chat messages trigger vibration and a tone, and
 * integer EventBus events toggle the unread badge.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.google.gson.reflect.TypeToken;
import com.justalk.cloud.juscall.MtcCallDelegate;
import com.justalk.cloud.juslogin.LoginDelegate;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.activity.ui.video.ReceiveVideoActivity;
import com.meldenor.app2.doctor.fragment.BrokersAccountFragment;
import com.meldenor.app2.doctor.fragment.ChatFragment;
import com.meldenor.app2.doctor.fragment.ClinicLeftFragment;
import com.meldenor.app2.doctor.fragment.ClinicManagementFragment;
import com.meldenor.app2.doctor.fragment.ClinicOrderFragment;
import com.meldenor.app2.doctor.fragment.DocLeftFragment;
import com.meldenor.app2.doctor.fragment.DoctorAccountFragment;
import com.meldenor.app2.doctor.fragment.DoctorOrderFragment;
import com.meldenor.app2.doctor.fragment.ServicesFragment;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.http.utils.ResponseCallback163;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.MeetingBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.Configure;
import com.meldenor.app2.yjk.utils.Constant;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生首页
 * 
 */
public class DoctorMainActivity extends BaseFragmentActivity implements
		View.OnClickListener, EMEventListener, LoginDelegate.Callback {
	/**
	 * Log tag used by every LogUtil and EMLog call in this activity.
	 */
	public static final String TAG = "DoctorMainActivity";

	private ImageView img_chat_reddot;// 聊天界面未读消息标识

	/** 我的咨询 */
	private RadioButton rad_chat;
	/** 我的预约 */
	private RadioButton rad_order;
	/** 诊所管理 */
	private RadioButton rad_clinic;
	/** 服务设置 */
	private RadioButton rad_clinic_management;
	/** 我的帐户 */
	private RadioButton rad_account;

	/** 为1时默认显示我的账户界面 */
	private int isChange;
	/**
	 * Created by initSlidingMenu or initClinicSlidingMenu depending on role, then handed to the
	 * order and management fragments so they can toggle it; null before initView runs.
	 */
	private SlidingMenu mSlidingMenu;

	/** 当前选择的是那个fragment */
	private int mCurrentFragmentItem = 0;// 默认选中的是我的咨询


	/** fragment集合 </br>
	 * 0:我的咨询fragment </br>
	 * 1:我的预约fragment </br>
	 * 2:诊所管理fragment/服务设置fragment </br>
	 * 3:账户fragment </br>
     */
	private List<Fragment> mFragments;

	/**
	 * Shared by both roles; onBackPressed asks it whether a search is open before treating Back as
	 * an exit request.
	 */
	private ChatFragment mChatFragment;
	
	/**
	 * Side-menu fragment for clinic accounts, placed into the menu container by
	 * initClinicSlidingMenu.
	 */
	private ClinicLeftFragment clinicleftFragment;
	/**
	 * Holds a DoctorAccountFragment for role "2" and a BrokersAccountFragment otherwise, so
	 * callers check its type before casting.
	 */
	private Fragment mAccountFragment;
	/**
	 * Only created when role is not "2"; selectClinicOrderFragment and the clinic menu setup
	 * dereference it.
	 */
	private ClinicOrderFragment clinicOrderFragment;
	/**
	 * Only created when role is "2"; selectOrderFragment and the doctor menu setup dereference it.
	 */
	private DoctorOrderFragment docOrderFragment;//医生的我的预约fragment
	/**
	 * Passed into the doctor order, service and account fragments so they share one side-menu
	 * fragment.
	 */
	private DocLeftFragment docleftFragment;
	/**
	 * Fills list slot 2, which both rad_clinic_management and rad_clinic point to through their
	 * tags.
	 */
	private Fragment mClinicManagement;// 诊所/服务设置
	/**
	 * Compared against the target in changeFragment so that clicking the showing fragment again
	 * does nothing.
	 */
	private Fragment mContent;// 当前显示的fragment

	/* ----------------------------环信 ---------------------- */
	private AudioManager audioManager;
	/**
	 * Fetched once in onCreate; viberateAndPlayTone relies on it being set before the first chat
	 * event arrives.
	 */
	private Vibrator vibrator;
	/**
	 * Cached after the first lookup so later messages reuse the same Ringtone and can test whether
	 * it is still playing.
	 */
	private Ringtone ringtone = null;
	/** 环信使用 */
	private long lastNotifiyTime;

	/* ----------------------------Net ----------------------- */
	private HttpRequest httpRequest;

	/** 开通成功后的引导提示框 */
	private IOSAlertDialog deleteDialog;
	
	/**
	 * Justalk登录失败次数
	 */
	private int justalk_loginFailCount = 0;
	/**
	 * Bound to the main thread's looper, so delayed JusTalk retries run on the UI thread;
	 * onDestroy clears its queue.
	 */
	private final Handler jusTalkRetryHandler = new Handler();

	/** Justalk最多尝试登录的次数 */
	private final int RELOGIN_COUNT = 3;

	/**
	 * Order matters here: services and views are set up before initView picks fragments, and the
	 * JusTalk login waits until initJusTalk has run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calling super first lets the base activity set itself up before the layout is inflated.
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "DoctorMainActivity onCreate");
		setContentView(R.layout.layout_login_successed);

		// Logs the installed version name; a missing package only prints a stack trace and
		// onCreate continues.
		try {
			LogUtil.i(TAG,
					"----"
							+ getPackageManager().getPackageInfo(
									getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Subscribes onEventMainThread to Integer events; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		JPushInterface.setDebugMode(true);
		// 判断极光推送是否停止，是停止状态则重新启动极光推送
		if (JPushInterface.isPushStopped(this)) {
			JPushInterface.resumePush(this);
		}
		// When a registration ID is already known, it is re-broadcast as a registration intent so
		// receivers get it without waiting for a new registration.
		if (!StringUtils.isEmpty(JPushInterface
				.getRegistrationID(getApplicationContext()))) {
			Intent intent = new Intent();
			intent.setAction(JPushInterface.ACTION_REGISTRATION_ID);
			Bundle bundle = new Bundle();
			bundle.putString(JPushInterface.EXTRA_REGISTRATION_ID,
					JPushInterface.getRegistrationID(getApplicationContext()));
			intent.putExtras(bundle);
			// Sending with this permission limits delivery to receivers that hold it.
			sendBroadcast(intent, "com.meldenor.app2.permission.JPUSH_MESSAGE");
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Must run before initView and initListener, which call methods on the radio buttons it
		// assigns.
		findViewById();
		
		/* Justalk初始化     */
		initJusTalk();
		
		/* 获取经纪人信息    */
        getBroersInfo();
        
		// Picks and shows the first fragment and builds the sliding menu for the current role.
		initView();
		initListener();

		/* Justalk运营登录                          */
		if (("2").equals(MyApplication.getInstance().loginType)) {
			jusTalkLogin("doctor" + MyApplication.getInstance().doctorBean.getId(), "123456");
		}

		/* 环信登陆 */
		hxLogin(MyApplication.getInstance().doctorBean);

		// Asks the server for a pending video call; a non-null result opens the receive screen at
		// once.
		getVideoNotice();
	}
	/** Justalk初始化  */
	public void initJusTalk() {
		
		/* 初始化登录失败的次数 */
		justalk_loginFailCount = 0;
		
		/* 初始化成功的rtc已经下来,可以调用LoginDelegate的接口 */
		if (LoginDelegate.init(this, "YOUR_JUSTALK_APP_KEY") == 1) {
			// Call handling is set up only after the login layer reports success, and the
			// application-wide flag records that state.
			MtcCallDelegate.init(this);
			
			//Justalk的初始化标识
			MyApplication.getInstance().isJustalkInit = true;
		}
	}

	/**
	 * JusTalk登陆
	 * @param jusAccount
	 * @param jusPassword
	 */
	public void jusTalkLogin(String jusAccount, String jusPassword) {
		// Any exception from the login call is caught and printed, so a failed start never ends
		// onCreate; an empty account skips the login silently.
		try {
			if (!StringUtils.isEmpty(jusAccount)) {
				/** 接收Justalk登陆成功失败的回调 */
				if (LoginDelegate.getCallback() != this) {
					LoginDelegate.setCallback(this);
				}
				//调用Justalk登陆接口
				LogUtil.i(TAG, "justalk账号------->" + jusAccount);
				// The password is the same fixed value for every account; the account is "doctor"
				// plus the doctor or broker id.
				LoginDelegate.login(jusAccount,
						jusPassword, "sudp:ae.justalkcloud.com:9851");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取视频通知
	 */
	public void getVideoNotice() {
		// Result arrives in the callback; success with null data means there is no call waiting
		// and only a log line is written.
		NetworkTask.getInstance()
				.getVideoNotice(
						new ResponseCallback163<MeetingBean>(
								new TypeToken<JsonBean<MeetingBean>>() {
								}.getType()) {
							@Override
							public void onSuccess(MeetingBean t) {
								if (null != t) {
									// The bean travels in the intent extra "meetingBean"; the
									// NEW_TASK flag lets the start also run from a non-activity
									// context.
									Intent intent = new Intent(
											DoctorMainActivity.this,
											ReceiveVideoActivity.class);
									intent.putExtra("meetingBean", t);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} else {
									LogUtil.i(TAG, "没有视频信息");
								}
							}

							// Server-side failures and transport failures are only logged; no
							// retry is made.
							@Override
							public void onFail(String status, String msg) {
								LogUtil.i(TAG, "status= " + status + ",msg= " + msg);
							}

							@Override
							public void onRequestFail() {
								LogUtil.i(TAG,
										"获取视频发起通知失败");

							}
						});
	}

	/**
	 * The chat listener is active only from onResume to onStop, so new-message alerts are handled
	 * only while this screen is on top.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Offline messages are subscribed to, but onEvent acts only on new messages.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage, });
	}

	@Override
	protected void onStop() {
		// Unregistered before super.onStop so no chat callback reaches a stopped activity.
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onStop();
	}

	@Override
	protected void findViewById() {
		rad_chat = (RadioButton) findViewById(R.id.rad_chat);
		rad_order = (RadioButton) findViewById(R.id.rad_order);
		rad_account = (RadioButton) findViewById(R.id.rad_account);
		rad_clinic_management = (RadioButton) findViewById(R.id.rad_clinic_management);
		rad_clinic = (RadioButton) findViewById(R.id.rad_clinic);

		img_chat_reddot = (ImageView) findViewById(R.id.img_chat_reddot);
	}

	/**
	 * 环信登录
	 */
	private void hxLogin(DoctorBean mDoctorInfo) {
		// A missing bean or an empty chat username or password skips the login without any message
		// to the user.
		if (mDoctorInfo == null) {
			return;
		}
		if (StringUtils.isEmpty(mDoctorInfo.getEasemobusername())
				|| StringUtils.isEmpty(mDoctorInfo.getEasemobpassword())) {
			return;
		}
		EMChatManager.getInstance().login(mDoctorInfo.getEasemobusername(),
				mDoctorInfo.getEasemobpassword(), new EMCallBack() {

					// Runs on the chat SDK's thread, so the group and conversation loading is
					// posted to the UI thread.
					@Override
					public void onSuccess() {

						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// 第一次登陆,初始化好友列表和群列表
									EMGroupManager.getInstance().loadAllGroups();
									EMChatManager.getInstance()
											.loadAllConversations();
									LogUtil.i("环信登录：", "Success");

									// Static flag read by the account fragment to know the chat
									// login is live again.
									DoctorAccountFragment.isHxLoggedOut = false;

								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LogUtil.i("登录失败：", "获取好友或群聊失败");
										}
									});

								}
							}
						});
					}

					// Progress updates are ignored.
					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LogUtil.i("环信登录失败：", message);
							}
						});
					}
				});
	}

	@Override
	protected void initView() {
		//左侧侧滑fragment
		docleftFragment = new DocLeftFragment();
		clinicleftFragment = new ClinicLeftFragment();

		//右侧fragment list;
		// 0:我的咨询，1:我的预约，2：诊所/团队服务，3：我的账户
		mFragments = new ArrayList<Fragment>();
		String roleStr = null;

		//获取角色:用以区分是诊所还是医生
		if (this.getIntent() != null) {
			roleStr = this.getIntent().getStringExtra("role");
			if (("2").equals(roleStr)) {
				rad_clinic_management.setVisibility(RadioButton.VISIBLE);
				rad_clinic.setVisibility(RadioButton.GONE);
				
			} else {
				rad_clinic_management.setVisibility(RadioButton.GONE);
				rad_clinic.setVisibility(RadioButton.VISIBLE);
			}
			// isChange defaults to 0, so only an explicit 1 opens on the account tab.
			isChange = this.getIntent().getIntExtra("isChange", 0);
		}
		
		//我的咨询:诊所与医生通用
		if (mChatFragment == null) {
			mChatFragment = new ChatFragment(roleStr);
		}
		
		
		//我的预约:诊所与医生不同
		if (("2").equals(roleStr)) {
			if (docOrderFragment == null) {
				docOrderFragment = new DoctorOrderFragment(docleftFragment);
			}
		} else {
			if (clinicOrderFragment == null) {
				clinicOrderFragment = new ClinicOrderFragment();
			}
		}

		//诊所管理 :诊所与医生不同
		if (mClinicManagement == null) {
			if (("2").equals(roleStr)) {
				mClinicManagement = new ServicesFragment(ServicesFragment.DOCTORSERVICE_CLINICS, MyApplication.getInstance().doctorBean, docleftFragment);
			} else {
				mClinicManagement = new ClinicManagementFragment();
			}
		}

		//我的账户:诊所与医生不同
		if (mAccountFragment == null) {
			if (("2").equals(roleStr)) {
				mAccountFragment = new DoctorAccountFragment(docleftFragment);
				
			} else {
				mAccountFragment = new BrokersAccountFragment();
			}

		}

		// List order fixes the tab indices: 0 chat, 1 orders, 2 clinic or service, 3 account.
		mFragments.add(0, mChatFragment);
		// Slot 1 is chosen by the application's login type rather than roleStr, so the two values
		// must agree for that slot to hold the fragment created above.
		mFragments.add(1, ("2").equals(MyApplication.getInstance().loginType)?docOrderFragment:clinicOrderFragment);
		mFragments.add(2, mClinicManagement);
		mFragments.add(3, mAccountFragment);
		// 设置默认的标识
		rad_chat.setTag(0);
		rad_order.setTag(1);
		rad_clinic_management.setTag(2);
		rad_clinic.setTag(2);
		rad_account.setTag(3);

		/* 设置宽高 */
		Configure.init(DoctorMainActivity.this);
		
		// Example: isChange 1 adds fragment 3 and checks the account button; any other value adds
		// fragment 0.
		if (isChange == 1) {
			// 判断是不是从我的账户来的 是1 不是0
			initFirstFragment(3);
			rad_account.setChecked(true);
		} else {
			initFirstFragment(0);
		}

		/* 初始化侧滑菜单并设置给各fragment */
		if (("2").equals(roleStr)) {
			//医生
			initSlidingMenu();
            // Guarded with instanceof because mClinicManagement is typed as a plain Fragment.
            if(mClinicManagement instanceof ServicesFragment) {
                ((ServicesFragment) mClinicManagement).setSlidingMenu(mSlidingMenu);
            }
            // Non-null only because roleStr is "2" in this branch, the same test that created it.
            docOrderFragment.setSlidingMenu(mSlidingMenu);
		} else {
			//诊所
			initClinicSlidingMenu();
			((ClinicManagementFragment) mClinicManagement).setSlidingMenu(mSlidingMenu);
			// Created in the non-"2" branch above, matching this branch.
			clinicOrderFragment.setSlidingMenu(mSlidingMenu);
		}
	}

	/**
	 * 初始化医生侧滑
	 */
	private void initSlidingMenu() {
		// Configure.init must have run first, since the menu width is read from
		// Configure.screenWidth.
		mSlidingMenu = new SlidingMenu(this);
		// With touch mode none the menu opens only through toggle calls, such as those made by the
		// fragments given mSlidingMenu.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 不能通过手势滑出菜单
		// The factor of 1 makes the menu exactly as wide as the screen.
		mSlidingMenu.setBehindWidth((int) (Configure.screenWidth * 1));
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setMenu(R.layout.layout_sildemenu);
		// R.id.menu lives in layout_sildemenu, so setMenu must run before this transaction.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu, docleftFragment).commit();

	}

	/**
	 * Returns the single menu field whichever role built it.
	 */
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * 初始化诊所侧滑
	 */
	private void initClinicSlidingMenu() {
		// Same setup as initSlidingMenu; only the fragment placed in the menu container differs.
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 不能通过手势滑出菜单
		mSlidingMenu.setBehindWidth((int) (Configure.screenWidth * 1));
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setMenu(R.layout.layout_sildemenu);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu, clinicleftFragment).commit();

	}

	/**
	 * Returns the same field as getSlidingMenu.
	 */
	public SlidingMenu getClinicSlidingMenu() {
		return mSlidingMenu;
	}


	/**
	 * All five tabs share onClick, which tells them apart by tag and view id.
	 */
	@Override
	protected void initListener() {
		rad_chat.setOnClickListener(this);
		rad_order.setOnClickListener(this);
		rad_account.setOnClickListener(this);
		rad_clinic_management.setOnClickListener(this);
		rad_clinic.setOnClickListener(this);
	}

	/**
	 * fragment跳转
	 */
	private void changeFragment(Fragment from, Fragment to) {
		// Switching to the fragment already showing is a no-op; otherwise mContent is updated
		// before the transaction is built.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction fts = getSupportFragmentManager()
					.beginTransaction();
			// A fragment not yet added is added into R.id.tacontent, so each fragment is attached
			// only once and later shown or hidden.
			if (!to.isAdded()) {
				fts.hide(from).add(R.id.tacontent, to).commit();
			} else {
				if (from != null) {
					fts.hide(from);
				}
				fts.hide(mContent).show(to).commit();
			}
		}
	}

	/**
	 * 第一次进入界面,加载默认到哪一界面
	 */
	private void initFirstFragment(int step) {
		// Records the starting index so onClick can compare the next tab against it.
		mCurrentFragmentItem = step;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction().setTransitionStyle(
						FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Only the starting fragment is added here; the others are added the first time
		// changeFragment reaches them.
		fragmentTransaction.add(R.id.tacontent, mFragments.get(step)).commit();
	}

	@Override
	public void onClick(View v) {
		// The tag is the list index set in initView; a view without a tag would fail this
		// unboxing.
		int nextFragment = (Integer) v.getTag();
		// Clicking the tab already selected skips both the switch and the analytics event.
		if (nextFragment != mCurrentFragmentItem) {
			switch (v.getId()) {
			case R.id.rad_chat:// 我的咨询
			case R.id.rad_order:// 我的预约
			case R.id.rad_account:// 我的账户
				changeFragment(mFragments.get(mCurrentFragmentItem),
						mFragments.get(nextFragment));
				break;
			case R.id.rad_clinic_management:
				changeFragment(mFragments.get(mCurrentFragmentItem),
						mFragments.get(nextFragment));
				break;
			case R.id.rad_clinic:
				changeFragment(mFragments.get(mCurrentFragmentItem),
						mFragments.get(nextFragment));
				break;
			default:
				break;
			}

			// Updated after the switch so the from-fragment above was read from the old index.
			mCurrentFragmentItem = nextFragment;
			// Sends a Umeng event per tab; the order and account tabs split by login type "1".
			switch (v.getId()) {
			// 友盟统计
			case R.id.rad_chat:
				MobclickAgent.onEvent(this, "chat_list");
				break;
			case R.id.rad_order:
				if (("1").equals(MyApplication.getInstance().loginType)) {
					MobclickAgent.onEvent(this, "clinic_order");
				} else {
					MobclickAgent.onEvent(this, "doc_order");
				}
				break;
			case R.id.rad_clinic_management:
				MobclickAgent.onEvent(this, "service");
				break;
			case R.id.rad_clinic:
				MobclickAgent.onEvent(this, "clinic");
				break;
			case R.id.rad_account:
				if (("1").equals(MyApplication.getInstance().loginType)) {
					MobclickAgent.onEvent(this, "clinic_account");
				} else {
					MobclickAgent.onEvent(this, "doc_account");
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open side menu, then closes the chat search, and only then counts
		// toward exit.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		} else {
			if (mCurrentFragmentItem == 0 && mChatFragment != null
					&& mChatFragment.isOnSearchStatus()) {
				mChatFragment.finishSearchStatus();
			} else {
				// Example: a press at time t shows the toast and stores t; a second press at t+800
				// ms is within 1000 ms and exits, while one at t+1500 ms shows the toast again.
				if (System.currentTimeMillis() - Constant.MEXITTIME > 1000) {
					ToastUtils.showMessage("再按一次退出程序", this);
					Constant.MEXITTIME = System.currentTimeMillis();
				} else {
					MyApplication.exitSystem();
				}
			}
		}
	}

	/**
	 * 获取经纪人信息
	 */
	private void getBroersInfo() {
		// Only login type "1" fetches broker info; with no network it returns with no message.
		if (!("1").equals(MyApplication.getInstance().loginType)) {
			return;
		}
		if (TUtils.getNetType(this) == 0) {
			return;
		}
		/* 取消上次的任务 */
		if (httpRequest != null) {
			httpRequest.cancel();
		}
		
		/* 获取经纪人信息 */
		httpRequest = NetworkTask.getInstance().getBroersInfo(
				MyApplication.getInstance().loginBean.getAccess_token(),
				new ResponseCallback<BrokersBean>(
						new TypeToken<JsonBean<BrokersBean>>() {
						}.getType()) {

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();

					}

					@Override
					public void onFail(String status, String msg) {
							// Shows the server message, or a generic load-failure string when the
							// message is empty.
							ToastUtils
									.showMessage(
											TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail)
													: msg,
											getApplicationContext());
					}

					// Transport failures are ignored without a message.
					@Override
					public void onRequestFail() {

					}

					@Override
					public void onSuccess(BrokersBean t) {
						// Stored on the application before the JusTalk login, because the retry
						// path in mtcLoginDidFail reads the id from there.
						MyApplication.getInstance().brokersBean = t;
						jusTalkLogin("doctor" + MyApplication.getInstance().brokersBean.getId(), "123456");
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with RESULT_OK is handled; other results fall through.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				/* 诊所或团队创建成功 */
				ToastUtils.showMessage("诊所创建成功", getApplicationContext());
				// Stores "manager" as 1 in shared preferences, then posts integer events 106 and
				// 115 to subscribers before starting the guide.
				SPUtil.putInt(getApplicationContext(), "manager", 1);
				EventBus.getDefault().post(106);
				EventBus.getDefault().post(115);
				yindao(1);
				break;
			}
		}
	}

	/**
	 * Shows a step-by-step guide dialog; the current step is kept in the dialog's data and each
	 * tap on the button moves one step and switches tab.
	 */
	public void yindao(final int step) {
		// The dialog and its listener are built once; later calls only reset the step and show it
		// again.
		if (deleteDialog == null) {
			deleteDialog = new IOSAlertDialog(this);
			deleteDialog.setShowMsg(false);
			deleteDialog.setPrompt_content_value(
					getString(R.string.str_step1));
			deleteDialog
					.builder()
					.setTitle(getString(R.string.str_congratulations_openSuccess))
					.setMsg("")
					.setMsgColor(
							getResources().getColor(
									R.color.order_tab_normal_textColor))
					.setMsgGravity(Gravity.LEFT)
					.setPositiveButton(
							getString(R.string.str_iKnow),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Example: starting at 1, a tap sets the step 2 title and
									// opens the service tab; the next sets step 3, makes the
									// dialog cancelable and opens the account tab; at 3 a tap
									// shows nothing more.
									int lastStep = (Integer) deleteDialog
											.getData();
									if (lastStep != 3) {
										deleteDialog.setPrompt_content_value("");
										if (lastStep == 1) {
											deleteDialog
													.setTitle(getString(R.string.str_step2));
											rad_clinic_management
													.performClick();
										} else if (lastStep == 2) {
											deleteDialog.setTitle(getString(R.string.str_step3));
											deleteDialog.setCancelable(true);
											if (mAccountFragment != null) {
												// Sets the flag asking the doctor account fragment
												// to scroll to the bottom before its tab is shown.
												if (mAccountFragment instanceof DoctorAccountFragment) {
													((DoctorAccountFragment)mAccountFragment).isScrollToBottom = true;
												}
											}
											rad_account.performClick();
										}
										// Pre-increment stores the next step before the dialog is
										// shown again.
										deleteDialog.setData(++lastStep);
										deleteDialog.show();
									}

								}
							});
		}
		// Each guide run first switches to the order tab, then shows the dialog at the given step.
		rad_order.performClick();
		deleteDialog.setData(step);
		deleteDialog.show();
	}

	/**
	 * 另一个fragment选择预约界面当中的部分
	 * 
	 * @param select
	 */
	public void selectOrderFragment(int select) {
		// The tab switch comes first so the order fragment is showing before its sub-section is
		// chosen; this relies on the doctor order fragment existing.
		rad_order.performClick();
		docOrderFragment.selectOrderFragment(select);
	}
	public void selectClinicOrderFragment(int select) {
		// The clinic variant of the call above; the clinic order fragment must exist.
		rad_order.performClick();
		clinicOrderFragment.selectOrderFragment(select);
	}


	/**
	 * 接收EventBus发来的未读消息提示事件
	 */
	public void onEventMainThread(Integer event) {
		// EventBus calls this method on the main thread by its name; 125 shows the chat badge, 126
		// hides it, and other values are ignored.
		if(125 == event.intValue()){//接收到未读消息提示消息
			img_chat_reddot.setVisibility(View.VISIBLE);
		}else if(126 == event.intValue()){
			img_chat_reddot.setVisibility(View.GONE);
		}
	}

    /* -------------环信-------------- */
    /*
     * (non-Javadoc)
     * 
     * @see com.easemob.EMEventListener#onEvent(com.easemob.EMNotifierEvent)
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only new messages alert and post integer event 120; offline and other events fall to
        // default.
        switch (event.getEvent()) {
        case EventNewMessage: {
            EMMessage message = (EMMessage) event.getData();
            viberateAndPlayTone(message);
            EventBus.getDefault().post(120);
            break;
        }
        default: {
            break;
        }
        }
    }

    public void viberateAndPlayTone(EMMessage message) {
        // Messages the chat SDK marks as silent return before any vibration or sound.
        if (message != null && EMChatManager.getInstance().isSlientMessage(message)) {
            return;
        }

        try {
            // Stored for every non-silent message, including in silent ringer mode.
            lastNotifiyTime = System.currentTimeMillis();
            // 判断是否处于静音模式
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                EMLog.e(TAG, "in slient mode now");
            } else {
                // Android reads this as wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms,
                // total 380 ms; repeat index -1 plays it once.
                long[] pattern = new long[] { 0, 180, 80, 120 };
                vibrator.vibrate(pattern, -1);
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(
                            getApplicationContext(), notificationUri);
                    // With no default notification tone the method returns after vibrating, and
                    // the next message tries the lookup again.
                    if (ringtone == null) {
                        EMLog.d(TAG,
                                "cant find ringtone at:"
                                        + notificationUri.getPath());
                        return;
                    }
                }

                // A tone still playing from an earlier message is not restarted.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;
                    ringtone.play();
                    // on samsung devices, stop the ringtone after 3s
                    // if it is still playing
                    if (vendor != null
                            && vendor.toLowerCase().contains("samsung")) {
                        // A background thread waits 3 seconds and stops the tone if it is still
                        // playing; errors there are ignored.
                        Thread ctlThread = new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ctlThread.start();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in vibration or playback is printed and not passed on to onEvent.
            e.printStackTrace();
        }
    }
	@Override
	protected void onDestroy() {
		// Cleanup undoes registrations made in onCreate and jusTalkLogin.
		super.onDestroy();

		if(httpRequest != null){
			httpRequest.cancel();
		}
		// Removing queued retries keeps a pending login from running after the activity is gone.
		jusTalkRetryHandler.removeCallbacksAndMessages(null);
		// The callback is cleared only if it still points here, leaving a callback set by another
		// screen untouched.
		if (LoginDelegate.getCallback() == this) {
			LoginDelegate.setCallback(null);
		}
		EventBus.getDefault().unregister(this);
	}
	
	
	/** Justalk登陆成功回调 */
	@Override
	public void mtcLoginOk() {
		LogUtil.i(TAG, "JusTalk登陆成功");
	}

	/** Justalk登陆失败回调 */
	@Override
	public void mtcLoginDidFail() {
		/* Justalk登陆失败,最多尝试登录3次   */
		justalk_loginFailCount++;
		
		if(justalk_loginFailCount < RELOGIN_COUNT){
		LoginDelegate.logout();
			/* 五秒之后重新登陆justalk */
			jusTalkRetryHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The retry uses the doctor id for login type "2" and the broker id saved by
					// getBroersInfo otherwise.
					if (("2").equals(MyApplication.getInstance().loginType)) {
						jusTalkLogin("doctor" + MyApplication.getInstance().doctorBean.getId(), "123456");
					} else {
						jusTalkLogin("doctor" + MyApplication.getInstance().brokersBean.getId(), "123456");
					}
					LogUtil.i(TAG, "JusTalk登陆失败,正在尝试重新登录...");
				}
			}, 5000);
		}else{
			LogUtil.i(TAG, "JusTalk登录失败");
		}
	}
	/**
	 * Logout, auth-request and logged-out callbacks from the JusTalk login layer are accepted but
	 * do nothing.
	 */
	@Override
	public void mtcLogoutOk() {
	}
	@Override
	public void mtcAuthRequire(String id, String nonce) {
		
	}

	@Override
	public void mtcLogouted() {
		
		
	}
}
