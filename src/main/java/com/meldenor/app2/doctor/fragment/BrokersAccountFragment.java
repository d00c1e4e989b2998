/*
 * Shows the broker's account page. It loads the broker's profile over the network and fills in the
 * avatar, name, phone and balance, and each row or button opens wallet, income, help, agreement,
 * store rating, update check, the switch to the doctor role, or logout. Setup runs in
 * onActivityCreated: EventBus registration, view lookup, the first load, then listeners; a
 * pull-down or an Integer event runs the load again. The profile and partner-list requests share
 * one httpRequest field, and the partner list is requested only after a profile request finishes.
 * Switching to the doctor role logs in again with the stored credentials, swaps the global login,
 * and puts the previous login back if the doctor details fail to load.
 */
package com.meldenor.app2.doctor.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.justalk.cloud.juslogin.LoginDelegate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.MyIncomeActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.brokers.BrokersAccountDetailsActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.activity.ui.doctor.MyWalletActivity;
import com.meldenor.app2.activity.ui.helpCenter.HelpCenterActivity;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.CooperativeBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.services.HeatService;
import com.meldenor.app2.update.utils.CommonUtils;
import com.meldenor.app2.update.utils.UpdateManager;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshScrollView;
import com.meldenor.app2.yjk.utils.Constant;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.Res;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every row and button, and as the pull-to-refresh listener for the
 * scroll view; initListener wires up both.
 */
public class BrokersAccountFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	/**
	 * Kept across calls to onCreateView, so the same inflated tree is handed back instead of being
	 * inflated again.
	 */
	private View mView;
	private ImageButton ib_back;// 返回按钮
	private TextView tv_title;// 标题
	private PullToRefreshScrollView pullToRefreshScrollView;
	private RelativeLayout rl_account_top, layout_mywallet,
			layout_myincome, layout_yjk_helpcenter;
	private Button btn_logout;// 退出登录按钮
	/**
	 * Shared by several click handlers; each one assigns a new Intent before using it.
	 */
	private Intent intent;// 意图变量
	private Res res;// 文本资源类
	private TextView tv_brokersname, tv_brokersphone, tv_money, tv_version;// 经纪人姓名，电话，佣金，版本
	private Button btn_changetodoc;
	private boolean needRefresh = false;// 是否需要刷新
	/**
	 * Copied from MyApplication when a switch starts, so the login callback saves exactly the
	 * credentials it logged in with.
	 */
	private String account, pwd;
	/** The manager's sign-in, put back when the doctor's details of a switch fail to load. */
	private LoginBean managerLoginBean;
	/**
	 * Static, so every instance of this fragment shares one set of image options; getOptions
	 * builds it the first time it is needed.
	 */
	private static DisplayImageOptions options;
	// 头像
	private CircleImageView account_image_header;
	// 查看客户端版本
	private RelativeLayout layout_checkforupdates;
	/**
	 * Refilled by each successful partner-list load; clearing it first keeps repeated loads from
	 * stacking duplicate entries.
	 */
	private List<CooperativeBean> cooperativeBeansList = new ArrayList<CooperativeBean>();// 协作医院列表
	// 用户协议
	private RelativeLayout layout_yjk_statement;
	// 评分
	private RelativeLayout layout_yjk_score;
	/**
	 * Holds only the most recent request; each loader cancels it before starting a new one, and
	 * onDestroy cancels it as well.
	 */
	private HttpRequest httpRequest;
	private ClinicBean clinicBean;

	/**
	 * 复用已创建的视图，避免重复加载
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On the first call the layout is inflated; later calls reuse it, but first detach it from
		// its old parent, because a view with a parent cannot be added to another container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_brokers_account,
					container, false);
		} else {
			if (mView.getParent() != null) {
				ViewGroup vg = (ViewGroup) mView.getParent();
				vg.removeAllViews();
			}
		}

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Guarded because EventBus throws if the same subscriber registers twice, which could
		// happen if the activity is created again for this instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The order matters: initView and initListener both use the fields that findViewById sets.
		findViewById(getView());
		initView(getView());
		initListener();
	}

	@Override
	protected void findViewById(View view) {

		tv_title = (TextView) view.findViewById(R.id.tv_title);

		ib_back = (ImageButton) view.findViewById(R.id.ib_back);
		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pullToRefreshScrollView);
		rl_account_top = (RelativeLayout) view
				.findViewById(R.id.rl_account_top);
		account_image_header = (CircleImageView) view
				.findViewById(R.id.account_image_header);
		// res is needed later by initViewInfo to read the avatar border colour.
		res = Res.getInstance();
		layout_mywallet = (RelativeLayout) view
				.findViewById(R.id.layout_mywallet);
		layout_myincome = (RelativeLayout) view
				.findViewById(R.id.layout_myincome);
		layout_yjk_score = (RelativeLayout) view
				.findViewById(R.id.layout_yjk_score);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		layout_checkforupdates = (RelativeLayout) view
				.findViewById(R.id.layout_checkforupdates);
		layout_yjk_statement = (RelativeLayout) view
				.findViewById(R.id.layout_yjk_statement);
		tv_brokersname = (TextView) view.findViewById(R.id.tv_brokersname);
		tv_brokersphone = (TextView) view.findViewById(R.id.tv_brokersphone);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		layout_yjk_helpcenter = (RelativeLayout) view
				.findViewById(R.id.layout_yjk_helpcenter);
		btn_changetodoc = (Button) view.findViewById(R.id.btn_changetodoc);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			getBroersInfo();
			needRefresh = false;
		}

	}

	@Override
	protected void initView(View view) {
		tv_title.setText(getString(R.string.str_account));
		ib_back.setVisibility(View.GONE);
		// Only pull-down is enabled; onPullUpToRefresh just ends the refresh.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The version label is "v", then the app's version name, then the suffix held in Constant.
		tv_version.setText("v"+CommonUtils.getVersionName(getActivity())+Constant.SIXTEENNUMBER);
		// The progress dialog opened here is closed by the callbacks of getBroersInfo, or by its
		// offline branch.
		showDialog();
		getBroersInfo();
		// Missing key defaults to 2; only a stored value of 1 makes the switch-to-doctor button
		// visible, and any other value leaves the layout's own visibility.
		int doctor = SPUtil.getInt(getActivity(), "doctor", 2);
		LogUtil.i("BrokersAccountFragment", "----------" + doctor);
		// 取得之前登录状态，判断是否有医生信息，有则显示
		if (doctor == 1) {// 医生-经纪人
			btn_changetodoc.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListener() {
		rl_account_top.setOnClickListener(this);
		layout_mywallet.setOnClickListener(this);
		layout_myincome.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		layout_checkforupdates.setOnClickListener(this);
		layout_yjk_statement.setOnClickListener(this);
		pullToRefreshScrollView.setOnRefreshListener(this);
		layout_yjk_score.setOnClickListener(this);
		layout_yjk_helpcenter.setOnClickListener(this);
		btn_changetodoc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击头像
		case R.id.rl_account_top:
			// The string is an event id handed to the analytics helper; each row below sends its
			// own id.
			UmengUtil.count(getActivity(), "82");
			intent = new Intent(getActivity(), BrokersAccountDetailsActivity.class);
			// Passes the broker bean cached globally by the last successful profile load or broker
			// event.
			intent.putExtra("brokersBean", MyApplication.getInstance().brokersBean);
			startActivity(intent);
			break;
		// 点击“我的钱包”
		case R.id.layout_mywallet:
			UmengUtil.count(getActivity(), "73");
			intent = new Intent(getActivity(), MyWalletActivity.class);
			startActivity(intent);
			break;
		// 点击“我的收益”
		case R.id.layout_myincome:
			UmengUtil.count(getActivity(), "74");
			intent = new Intent(getActivity(), MyIncomeActivity.class);
			intent.putExtra("clinicid", "" + MyApplication.getInstance().clinicBean.getId());
			startActivity(intent);
			break;
		// 点击“帮助中心”
		case R.id.layout_yjk_helpcenter:
			UmengUtil.count(getActivity(), "78");
			startActivity(new Intent(getActivity(), HelpCenterActivity.class));
			break;
		// 点击“给我们评分”
		case R.id.layout_yjk_score:

			// Opens this app's page in whatever store app handles market: links; the catch shows a
			// toast on devices that have none.
			Uri uri = Uri.parse("market://details?id="
					+ "com.meldenor.app2");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				ToastUtils.showMessage("未找到应用市场", getActivity());
			}
			break;
		// 点击进入服务协议
		case R.id.layout_yjk_statement:
			UmengUtil.count(getActivity(), "79");
			intent = new Intent(getActivity(), PubWebViewActivity.class);
			intent.putExtra("title", getString(R.string.str_brokers_yjk_agreement));
			intent.putExtra("url", "http://app.clinicapp.example/help/clinic-statement");
			startActivity(intent);
			break;
		// 点击版本更新
		case R.id.layout_checkforupdates:
			UmengUtil.count(getActivity(), "80");
			// A network type of 0 means no connection, as every check in this class treats it; in
			// that case only a toast is shown.
			if (TUtils.getNetType(getActivity()) != 0) {
				UpdateManager manager = new UpdateManager(getActivity(), true);
				manager.checkUpdate();
			} else {
				ToastUtils.showMessage("您还未连接网络", getActivity());
			}
			break;
			// 切换到医生账号
		case R.id.btn_changetodoc:
			UmengUtil.count(getActivity(), "81");
			showChangeDialog();
			break;
		// 点击退出登录
		case R.id.btn_logout:
			showQuitDialog();
			break;
		default:
			break;
		 }

	}

	// 获取经纪人信息
	private void getBroersInfo() {
		// Offline, the refresh indicator and dialog are still closed, so a pull-down or the first
		// load does not leave a spinner running.
		if (TUtils.getNetType(getActivity()) != 0) {
			if (httpRequest != null) {
				httpRequest.cancel();
			}

			// Any pending request is cancelled just before this, so a new pull-down replaces a
			// slower earlier load; the token comes from the global login.
			httpRequest = NetworkTask.getInstance().getBroersInfo(

							MyApplication.getInstance().loginBean
									.getAccess_token(),
							new ResponseCallback<BrokersBean>(
									new TypeToken<JsonBean<BrokersBean>>() {
									}.getType()) {
								// When the profile request finishes, this closes the refresh
								// indicator and dialog and then starts the partner-list request,
								// which reuses httpRequest.
								@Override
								public void onRequestFinish() {
									super.onRequestFinish();
									pullToRefreshScrollView
											.onRefreshComplete();
									disMissDialog();
									getPartnersServiceList();
								}

								@Override
								public void onFail(String status, String msg) {
									// Falls back to the generic load-failure text when the server
									// sends an empty message.
									ToastUtils
											.showMessage(
													TextUtils
															.isEmpty(msg) ? getString(R.string.str_loadDataFail)
															: msg,
													getActivity());
									disMissDialog();
								}

								@Override
								public void onRequestFail() {
									ToastUtils.showMessage(
											"服务器异常",
											getActivity());
									disMissDialog();
								}

								@Override
								public void onSuccess(BrokersBean obj) {
									// Stored globally before drawing, so the avatar click and the
									// balance event both read this latest copy.
									MyApplication.getInstance().brokersBean = obj;
									initViewInfo(MyApplication.getInstance().brokersBean);
									disMissDialog();
								}
							});
		} else {
			ToastUtils.showMessage("未连接网络", getActivity());
			pullToRefreshScrollView.onRefreshComplete();
			disMissDialog();
		}
	}

	/**
	 * 获取协作医生医院列表
	 */
	private void getPartnersServiceList() {
		if (TUtils.getNetType(getActivity()) != 0) {
			if (httpRequest != null) {
				httpRequest.cancel();
			}

			// The callbacks here leave the dialog and refresh indicator alone; the profile
			// callback that started this load has already closed them.
			httpRequest = NetworkTask.getInstance().getPartnersServiceList(
							MyApplication.getInstance().loginBean
									.getAccess_token(),
							new ResponseCallback<List<CooperativeBean>>(
									new TypeToken<JsonBean<List<CooperativeBean>>>() {
									}.getType()) {
								@Override
								public void onRequestFinish() {
									super.onRequestFinish();
								}

								@Override
								public void onFail(String status, String msg) {
									ToastUtils
											.showMessage(
													TextUtils
															.isEmpty(msg) ? getString(R.string.str_loadDataFail)
															: msg,
													getActivity());

								}

								@Override
								public void onRequestFail() {
									ToastUtils.showMessage(
											getString(R.string.str_loadDataFail),
											getActivity());
								}

								@Override
								public void onSuccess(List<CooperativeBean> lists) {
									// Replaces the whole list with the server's result instead of
									// merging it.
									cooperativeBeansList.clear();
									cooperativeBeansList.addAll(lists);
								}
							});
		} else {
			ToastUtils.showMessage("未连接网络", getActivity());
		}
	}

	private void initViewInfo(BrokersBean brokersBean) {
		if (brokersBean != null) {
			ImageLoader.getInstance().displayImage(brokersBean.getAvatar(),
					account_image_header, getOptions());
			// "".equals(null) is false, so a null avatar passes the first test and is stopped by
			// the second; the border is drawn only for a non-empty avatar URL, while the image
			// loader shows its placeholder for the rest.
			if (!"".equals(brokersBean.getAvatar())
					&& brokersBean.getAvatar() != null) {
				account_image_header.setBorderColor(res
						.getColor(R.color.color_header_border));
				account_image_header.setBorderWidth(2);
			}
			tv_brokersname.setText(brokersBean.getRealname());
			tv_brokersphone.setText(brokersBean.getMobile());
			// The balance is rounded half-up to two places; for example 7 shows as 7.00元, 3.5 as
			// 3.50元, and 0.125 as 0.13元.
			BigDecimal value1 = new BigDecimal(brokersBean.getBalance());
			BigDecimal value2 = value1.setScale(2, BigDecimal.ROUND_HALF_UP);
			tv_money.setText(value2.toString() + "元");
		}

	}

	// 由于修改头像而产生的事件通知
	public void onEventMainThread(UploadImgBean uploadImgBean) {
		// Offline, only a failure toast is shown; online, only uploads of type 0 replace the
		// avatar, and other types are ignored.
		if (TUtils.getNetType(getActivity()) != 0) {
			if (uploadImgBean.getType() == 0) {
				ImageLoader.getInstance().displayImage(
						uploadImgBean.getAvatar(), account_image_header,
						getOptions());
			}
		}else{
			ToastUtils.showMessage("头像刷新失败",getActivity());
		}
		
	}

	// 获取经纪人成功后更新界面
	public void onEventMainThread(BrokersBean brokersBean) {
		// Lets another screen push a fresh broker profile; it is cached globally and drawn the
		// same way as a network load.
		MyApplication.getInstance().brokersBean = brokersBean;
		initViewInfo(brokersBean);
	}

	/**
	 * Event codes 101 and 117 both start a pull-to-refresh, 111 redraws the balance straight from
	 * the cached bean without the two-place rounding used in initViewInfo, and 115 reloads only
	 * the partner list; any other value is ignored.
	 */
	public void onEventMainThread(Integer type) {
		if (101 == type) {
			pullToRefreshScrollView.setRefreshing();
		} else if (111 == type) {
			tv_money.setText(MyApplication.getInstance().brokersBean
					.getBalance() + "元");
		} else if (115 == type) {
			getPartnersServiceList();
		} else if (117 == type) {
			pullToRefreshScrollView.setRefreshing();
		}
	}

	/**
	 * Builds the options lazily on first use and returns the same instance afterwards.
	 */
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			initOptions();
		}
		return options;
	}

	public static void initOptions() {
		// Uses one placeholder drawable while loading, for an empty URI and on failure; images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doctor_image1)
				.showImageForEmptyUri(R.drawable.doctor_image1)
				.showImageOnFail(R.drawable.doctor_image1)
				.considerExifParams(true).cacheInMemory(false)
				.cacheOnDisc(true).build();
	}
	
	public void showChangeDialog(){
		// Confirming runs chageToDoc; the cancel listener does nothing beyond the dialog closing.
		final IOSAlertDialog alertDialog = new IOSAlertDialog(getActivity());
		alertDialog.setShowMsg(false);
		alertDialog.setPrompt_content_value("\n"+"确定要一键切换至医生账号吗?"+"\n");
		alertDialog.builder().setMsg("").setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				chageToDoc();
			}
			
		}).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 取消按钮
			}
		}).show();
	}
	/**
	 * 退出登录弹框
	 */
	public void showQuitDialog() {
		final IOSAlertDialog alertDialog = new IOSAlertDialog(getActivity());
		alertDialog.setShowMsg(false);
		alertDialog.setPrompt_content_value(getString(R.string.str_exitprompt));
		alertDialog.builder().setTitle(getString(R.string.str_prompt)).setMsg("").setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLogOut();
			}

		}).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消按钮
			}
		}).show();
	}

	/**
	 * 切换到医生账号
	 */
	private void chageToDoc() {
		// This progress dialog is stopped by each login callback and again by getDoctorInfo when
		// its request finishes.
		ToastUtils.startProgressDialog(getActivity(), "切换中,请稍后...");
		account = MyApplication.getInstance().userName;
		pwd = MyApplication.getInstance().pwd;
		// Logs in again as role 2 with the account and password held in MyApplication, using the
		// password grant.
		NetworkTask.getInstance().login(2, account, "password", pwd,
				new ResponseBack<LoginBean>(new TypeToken<LoginBean>() {
				}.getType()) {
					@Override
					public void onSuccess(LoginBean obj) {

						// Keeps the current login before overwriting it, so getDoctorInfo can put
						// it back if the doctor details fail to load.
						managerLoginBean = MyApplication.getInstance().loginBean;
						MyApplication.getInstance().loginBean = obj;// 保存对象到全局
						MyApplication.getInstance().userName = account;
						MyApplication.getInstance().pwd = pwd;
						// For any account other than these two, the login type, account and
						// password are saved to preferences, with the password encrypted before it
						// is stored.
						if (!"11111111111".equals(account) && !"12222222222".equals(account)) {
							SPUtil.putString(getActivity().getApplicationContext(), "loginType",
									MyApplication.getInstance().loginType);
							SPUtil.putString(getActivity().getApplicationContext(), "account", account);
							SPUtil.putBytes(getActivity().getApplicationContext(), "pwd",
									EncryptionUtil.getTea().encrypt(pwd.getBytes(), "1234567890123456".getBytes()));
						}
						// Must run after the global loginBean is replaced, because getDoctorInfo
						// reads its token from there.
						getDoctorInfo();
					}

					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onRequestFail() {
						ToastUtils.showMessage("服务器异常",
								getActivity().getApplicationContext());
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.showMessage(msg, getActivity().getApplicationContext());
						ToastUtils.stopProgressDialog();
					}

				});
	}

	/**
	 * 获取医生端信息
	 */
	private void getDoctorInfo() {
		if (httpRequest != null) {
			httpRequest.cancel();
		}

		// Cancels any pending request first, then fetches the doctor details with the token from
		// the new login.
		httpRequest = NetworkTask.getInstance().getDoctorInfo(MyApplication.getInstance().loginBean.getAccess_token(),
				new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>() {
				}.getType()) {
					@Override
					public void onRequestFinish() {
						super.onRequestFinish();
						ToastUtils.stopProgressDialog();
					}

					@Override
					public void onFail(String status, String msg) {
						// Puts back the login saved before the switch, so the app keeps working
						// under the previous account.
						MyApplication.getInstance().loginBean = managerLoginBean;
						ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg,
								getActivity());

					}

					@Override
					public void onRequestFail() {
						MyApplication.getInstance().loginBean = managerLoginBean;
						ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
					}

					@Override
					public void onSuccess(DoctorBean obj) {
						// Only on success are the doctor bean, token and login type written to
						// preferences; a failure leaves them as they were.
						LoginBean loginBean = MyApplication.getInstance().loginBean;
						MyApplication.getInstance().doctorBean = obj;
						SPUtil.saveObjectExt(getActivity().getApplicationContext(), "doctorBean", obj);
						SPUtil.putString(getActivity(), "access_token", loginBean.getAccess_token());// 登录成功保存token
						// The switch is recorded as login type "2" both in memory and in
						// preferences before the doctor home screen opens with role "2" and
						// isChange 1.
						MyApplication.getInstance().loginType = "2";
						SPUtil.putString(getActivity().getApplicationContext(), "loginType",
								MyApplication.getInstance().loginType);
						Intent intent = new Intent(getActivity(), DoctorMainActivity.class);
						intent.putExtra("role", "2");
						intent.putExtra("isChange", 1);
						startActivity(intent);
						// Passing 0 for both animations makes the switch to the doctor screen
						// happen without a transition.
						getActivity().overridePendingTransition(0, 0);
						MobclickAgent.onEvent(getActivity(), "change");
						ToastUtils.showMessage("切换成功", getActivity());
					}
				});
	}

	/**
	 * 退出登录
	 */
	private void userLogOut() {
		ToastUtils.startProgressDialog(getActivity(), "正在退出，请稍后...");
		// 如果未联网的话，直接关闭。
		if (TUtils.getNetType(getActivity()) != 0) {
			// The online path asks the server to log out first; local cleanup waits for that
			// request to finish.
			if (httpRequest != null) {
				httpRequest.cancel();
			}

			// Cleanup sits in onRequestFinish rather than onSuccess, so the empty failure
			// callbacks need to do nothing: the stored login type and clinic bean are removed,
			// push is stopped, MainActivity opens and the app exits.
			httpRequest = NetworkTask.getInstance().userLogOut(MyApplication.getInstance().loginBean.getAccess_token(),
					new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
					}.getType()) {
						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							LoginDelegate.logout();// 关闭视频接口
							SPUtil.removeKey(getActivity().getApplicationContext(), "loginType");// 退出并且清空
							SPUtil.removeObj(getActivity().getApplicationContext(), "clinicBean");// 退出并且清空
							JPushInterface.stopPush(getActivity());
							intent = new Intent(getActivity(), MainActivity.class);
							startActivity(intent);
							MyApplication.exitSystem();
							ToastUtils.stopProgressDialog();
						}

						@Override
						public void onFail(String status, String msg) {

						}

						@Override
						public void onRequestFail() {
						}

						@Override
						public void onSuccess(Object obj) {
							ToastUtils.showMessage("退出成功", getActivity());

						}
					});
		} else {
			// Offline, the same local cleanup runs at once, since there is no server request to
			// wait for.
			LoginDelegate.logout();// 关闭视频接口
			SPUtil.removeKey(getActivity().getApplicationContext(), "loginType");// 退出并且清空
			SPUtil.removeObj(getActivity().getApplicationContext(), "clinicBean");// 退出并且清空
			JPushInterface.stopPush(getActivity());
			intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			MyApplication.exitSystem();
			ToastUtils.stopProgressDialog();
		}
		// Runs on both paths; online it runs as soon as the logout request is sent, before that
		// request finishes.
		getActivity().stopService(new Intent(getActivity(), HeatService.class));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull-down reloads the profile, which in turn reloads the partner list once it
		// finishes.
		getBroersInfo();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-up is never enabled here, so this only ends the refresh state.
		pullToRefreshScrollView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whichever request is still pending, so its callbacks do not run for a destroyed
		// fragment.
		if (httpRequest != null) {
			httpRequest.cancel();
		}

		// Unregistered here, matching the guarded register in onActivityCreated, so EventBus stops
		// delivering events to this instance.
		EventBus.getDefault().unregister(this);
	}

}
