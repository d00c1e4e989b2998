/*
 * Shows four tabbed order lists in a pager that only appears once a current clinic invitation is
 * known, with an animated underline under the selected tab. onActivityCreated finds views, sets
 * listeners, builds the tab map and places the underline, then getBindClinics either reuses the
 * invitation held by leftFragment or fetches the invitation list, picks one, and only then creates
 * the pages through initFragment. Integer events on EventBus (106, 112, 113, 115) and invitation
 * lists from EventBus or refreshRedPoint drive the clinic label and red tip on tv_left. Tab
 * clicks, page changes and moveLine share currIndex and lastJuli, so each underline animation
 * starts where the previous one ended.
 */
package com.meldenor.app2.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.slidingmenu.lib.SlidingMenu;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.AgreementActivity;
import com.meldenor.app2.adapter.DataCenterFragmentViewPagerAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocReceivedInvitationBean;
import com.meldenor.app2.json.bean.base.DoctorScreeningBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.screening.DoctorScreeningPopupWindow;
import com.meldenor.app2.widget.CustomViewPager;
import com.meldenor.app2.widget.RedTipTextView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单管理
 *
 */
@SuppressLint("ValidFragment")
public class DoctorOrderFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Each tab container only switches the pager to its fixed index; the underline follows through
	 * the page-change listener.
	 */
	private RelativeLayout layout_tab1, layout_tab2, layout_tab3, layout_tab4 ;
	private CustomViewPager viewPager ;
	private View mView ,layout_haveData,layout_noData;
	/**
	 * Index of the selected tab, written only by moveLine and read by MyOnClickListener to decide
	 * whether to scroll smoothly.
	 */
	private int currIndex = 0;
	/**
	 * Holds both directions in one map: keys 0 to 3 give the tab TextView ids, and those ids give
	 * 0 to 3 back, so its size is twice the tab count.
	 */
	private HashMap<Integer, Integer> tabsIdIndex = new HashMap<Integer, Integer>();
	private DisplayMetrics dm ;
	private DataCenterFragmentViewPagerAdapter fragmentViewPagerAdapter ;
	private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	private LinearLayout headbar_layout;
	private TextView tv_title,  tv_neworders, tv_nonpayment,
			tv_stayservice, tv_hasended, tv_line, tv_right;
	private RedTipTextView tv_left ;
	private List<DocReceivedInvitationBean> list = new ArrayList<DocReceivedInvitationBean>();
	private Button btn_openClinic ;
	public int clinic_id;
	
	private Drawable drawable;
	private Rect rect;
	private TextPaint paint;
	/**
	 * oneWidth is the pixel width of one tab slot; lastJuli is the x offset the underline was last
	 * animated to and is the start of the next animation.
	 */
	private int oneWidth,lastJuli = 0 ;
	/** 主界面筛选面板 */
	private DoctorScreeningPopupWindow screeningPopupWindow;
	public static final int ALL = -2;
	public static final int ONLYCLINIC = -1;
	/** 当前选中的筛选条件 */
	public DoctorScreeningBean doctorScreeningBean;
	
	/**
	 * May be null when the no-argument constructor is used, so every read below checks it first.
	 */
	public DocLeftFragment leftFragment;
   
	private SlidingMenu slidingMenu;
	
	/**
	 * Android recreates fragments through the no-argument constructor, which leaves leftFragment
	 * null; the lint warning is suppressed for this constructor.
	 */
	public DoctorOrderFragment(DocLeftFragment leftFragment){
		this.leftFragment = leftFragment;
	}
	
	public DoctorOrderFragment(){
	}
	
	/**
	 * Must be called before tv_left is clicked, because onClick uses slidingMenu without a null
	 * check.
	 */
	public void setSlidingMenu(SlidingMenu slidingMenu){
		this.slidingMenu = slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused; since a view can have only one parent, it is
		// detached from the old container before being returned again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.layout_order_management,
					container, false);
		} else {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeAllViews();
			}
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Checked first so that running this method again does not register the same subscriber
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Order matters: views are found before they are configured, and initTabIdIndex must run
		// before moveLine, which reads both tabsIdIndex and oneWidth.
		findViewById(getView());
		initView(getView());
		initListener();
		initTabIdIndex();
		// Duration zero for the first call, so the underline is placed under the current tab
		// without a visible slide.
		moveLine(currIndex, true);
		// Runs last because it may call initFragment, which needs viewPager and the listeners
		// already set.
		getBindClinics();
	}

	@Override
	protected void findViewById(View view) {
		layout_haveData = view.findViewById(R.id.layout_haveData) ;
		layout_noData = view.findViewById(R.id.layout_noData) ;
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_neworders = (TextView) view.findViewById(R.id.tv_neworders);
		tv_nonpayment = (TextView) view.findViewById(R.id.tv_nonpayment);
		tv_stayservice = (TextView) view.findViewById(R.id.tv_stayservice);
		tv_hasended = (TextView) view.findViewById(R.id.tv_hasended);
		tv_line = (TextView) view.findViewById(R.id.tv_line);
		tv_left = (RedTipTextView) view.findViewById(R.id.tv_left);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		layout_tab1 = (RelativeLayout) view.findViewById(R.id.layout_tab1);
		layout_tab2 = (RelativeLayout) view.findViewById(R.id.layout_tab2);
		layout_tab3 = (RelativeLayout) view.findViewById(R.id.layout_tab3);
		layout_tab4 = (RelativeLayout) view.findViewById(R.id.layout_tab4);
		viewPager = (CustomViewPager) view.findViewById(R.id.vp_order);
		headbar_layout = (LinearLayout) view.findViewById(R.id.layout_title);
		btn_openClinic = (Button) view.findViewById(R.id.btn_openClinic);
		//设置viewPager不左右滑
		viewPager.setViewTouchMode(false);
	}

	// 初始化标签id与下标的双向映射
	private void initTabIdIndex() {
		tabsIdIndex.put(0, R.id.tv_neworders);
		tabsIdIndex.put(R.id.tv_neworders, 0);
		tabsIdIndex.put(1, R.id.tv_nonpayment);
		tabsIdIndex.put(R.id.tv_nonpayment, 1);
		tabsIdIndex.put(2, R.id.tv_stayservice);
		tabsIdIndex.put(R.id.tv_stayservice, 2);
		tabsIdIndex.put(3, R.id.tv_hasended);
		tabsIdIndex.put(R.id.tv_hasended, 3);
		// Screen width divided by the four tabs; for example a 1080 px wide screen gives 270 px
		// per slot.
		oneWidth = getResources().getDisplayMetrics().widthPixels
				/ (tabsIdIndex.size() / 2) ;
	}
	
	public void initFragment(){
		// Pages are built once, and only after a clinic is known; later calls just refresh the
		// existing adapter.
		if (fragmentViewPagerAdapter == null) {
			// Each OrdersFragment gets the page index plus one (1 to 4) and a reference back to
			// this fragment.
			fragments.put(0, new OrdersFragment(1,this));
			fragments.put(1, new OrdersFragment(2,this));
			fragments.put(2, new OrdersFragment(3,this));
			fragments.put(3, new OrdersFragment(4,this));
			fragmentViewPagerAdapter = new DataCenterFragmentViewPagerAdapter(
					getChildFragmentManager(), fragments);
			viewPager.setAdapter(fragmentViewPagerAdapter);
			// Keeps all four pages alive, so switching tabs does not destroy and rebuild them.
			viewPager.setOffscreenPageLimit(fragmentViewPagerAdapter.getCount());
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			viewPager.setCurrentItem(currIndex);
			viewPager.getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			fragmentViewPagerAdapter.notifyDataSetChanged();
		}
	}

	// 滑动选中的状态
	public void moveLine(int index, boolean isFirst) {
 		// index must be 0 to 3; any other value makes tabsIdIndex.get return null and the lookup
 		// fail.
 		TextView tv_current = (TextView) getView().findViewById(
				tabsIdIndex.get(index));
 		paint = new TextPaint() ;
 		rect = new Rect() ;
 		paint.setTextSize(15) ; 
		// The label text is measured with a new TextPaint at size 15, and that width, passed
		// through dip2px, becomes the underline width.
		paint.getTextBounds(tv_current.getText().toString(), 0, tv_current.getText().toString().length(), rect) ;
		int tvLineWidth = PublicUtil.dip2px(getActivity(), rect.width()) ;
		tv_line.setWidth(tvLineWidth);
		tv_neworders.setTextColor(Color.rgb(160, 160, 160));
		tv_nonpayment.setTextColor(Color.rgb(160, 160, 160));
		tv_stayservice.setTextColor(Color.rgb(160, 160, 160));
		tv_hasended.setTextColor(Color.rgb(160, 160, 160));
		tv_current.setTextColor(Color.rgb(33, 171, 55));

		// Centers the underline in the chosen slot; with oneWidth 270, an underline 90 wide and
		// index 2, juli is 540 + 90 = 630.
		int juli = oneWidth*index+(oneWidth - tvLineWidth)/2 ; 
		// The animation does not move the view's layout position, so fillAfter keeps it at juli
		// and lastJuli records that visual position for the next move.
		Animation animation = new TranslateAnimation(lastJuli, juli, 0, 0);
		lastJuli = juli ;
		currIndex = index ;
		animation.setFillAfter(true);
		animation.setDuration(isFirst ? 0 : 300);
		tv_line.startAnimation(animation);
	}
	public void changeMenu(int id) {
	}

	@Override
	protected void initView(View view) {
		tv_title.setText(res.getString(R.string.str_order_management));
		tv_neworders.setTextColor(Color.rgb(33, 171, 55)); // 默认颜色调整为绿色
		paint = new TextPaint() ;
 		rect = new Rect() ;
 		paint.setTextSize(15) ;
		paint.getTextBounds(tv_neworders.getText().toString(), 0, tv_neworders.getText().toString().length(), rect) ;
		// Sizes the underline for the first tab, matching the green color set just above.
		tv_line.setWidth(PublicUtil.dip2px(getActivity(), rect.width()));
		tv_left.setBackgroundResource(R.drawable.textview_border);
		tv_left.setText("未绑定云诊所");
		((RelativeLayout.LayoutParams)tv_left.getLayoutParams()).setMargins(10, 0, 0, 0);
		// The filter button starts hidden; its click handler also needs initScreeningPopupWindow
		// to have run, or screeningPopupWindow is still null.
		tv_right.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		layout_tab1.setOnClickListener(new MyOnClickListener(0));
		layout_tab2.setOnClickListener(new MyOnClickListener(1));
		layout_tab3.setOnClickListener(new MyOnClickListener(2));
		layout_tab4.setOnClickListener(new MyOnClickListener(3));
		tv_right.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		btn_openClinic.setOnClickListener(this);
	}
	
	/**
	 * 初始化筛选框
	 */
	public void initScreeningPopupWindow() {

		// On a pick, the name goes into tv_right, the selection is stored in doctorScreeningBean,
		// 107 is posted and the panel closes; this class does not itself handle 107.
		DoctorScreeningPopupWindow.ScreeningCallBack callBack = new DoctorScreeningPopupWindow.ScreeningCallBack() {

			@Override
			public void callBack(DoctorScreeningBean doctorScreening) {
				tv_right.setText(doctorScreening.getName()) ;
				doctorScreeningBean = doctorScreening;
				EventBus.getDefault().post(107) ;
				screeningPopupWindow.dismiss();
			}
		};
		screeningPopupWindow = new DoctorScreeningPopupWindow(
				getActivity(), callBack);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// Opens or closes the sliding menu and posts 104, which this class does not handle.
			slidingMenu.toggle();
			EventBus.getDefault().post(104);
			UmengUtil.count(getActivity(), "83");
			break;
		case R.id.tv_right:
			// Acts as a toggle; the panel drops from the header bar offset by three quarters of
			// the screen width, for example 1080 / 4 * 3 = 810 px.
			if(!screeningPopupWindow.isShowing()){
				// 显示筛选列表
				screeningPopupWindow.showAsDropDown(headbar_layout,
						dm.widthPixels / 4 * 3, 0);
			}else{
				screeningPopupWindow.dismiss() ;
			}
			break;
		case R.id.btn_openClinic:
			// Carries type 1 and the stored doctor and manager values; the realname extra is added
			// only when it is not empty.
			Intent intent = new Intent(getActivity(), AgreementActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("doctor", SPUtil.getInt(getActivity().getApplicationContext(), "doctor"));
			intent.putExtra("manager", SPUtil.getInt(getActivity().getApplicationContext(), "manager"));
			intent.putExtra("where","OrderManagementFragment");
			if(!TextUtils.isEmpty(MyApplication.getInstance().doctorBean.getRealname())){
				intent.putExtra("realname", MyApplication.getInstance().doctorBean.getRealname());
				}
			// Started from the activity, so request code 100 comes back to the activity's
			// onActivityResult, not to this fragment's.
			getActivity().startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The red tip is refreshed each time the fragment becomes visible again, as well as on
		// every resume.
		if(!hidden){
			refreshRedPoint();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshRedPoint();
	}

	public void refreshRedPoint() {
		// Skipped when loginType is "1"; the constant comes first so that a null loginType simply
		// counts as not equal.
		if (!"1".equals(MyApplication.getInstance().loginType)) {
			NetworkTask.getInstance().getInvitationList(
					new ResponseCallback<List<DocReceivedInvitationBean>>(
							new TypeToken<JsonBean<List<DocReceivedInvitationBean>>>() {
							}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
						}

						@Override
						public void onSuccess(
								List<DocReceivedInvitationBean> object) {
							// A null result is ignored and the red tip keeps its current state.
							if(object != null){
								checkreFreshRedPoint(object);
							}
						}

						@Override
						public void onFail(String status, String msg) {

							LogUtil.i("OrderManagementFragment","订单界面刷新红点失败");
						}

						@Override
						public void onRequestFail() {
							LogUtil.i("OrderManagementFragment","订单界面刷新红点请求失败");
						}
					});
		} 
	}

	/**
	 * An invitation counts when its state is 0 or any of its order, message or wait-service counts
	 * is positive; for example state 20 with messagecount 2 shows the tip.
	 */
	public void checkreFreshRedPoint(List<DocReceivedInvitationBean> list) {
		for (DocReceivedInvitationBean docReceivedInvitationBean : list) {
			if (docReceivedInvitationBean.getState() != 0
					&& docReceivedInvitationBean.getOrdercount() <= 0
					&& docReceivedInvitationBean.getMessagecount() <= 0
					&& docReceivedInvitationBean.getWaitservicecount() <= 0) {
				continue;
			} else {
				// RedTipTextView的红点状态：1显示，2隐藏
				if(tv_left.getVisibility() != RedTipTextView.RED_TIP_VISIBLE){
					tv_left.setVisibility(RedTipTextView.RED_TIP_VISIBLE) ;
					EventBus.getDefault().post(112) ;
					EventBus.getDefault().post(107) ;
				}
				return;
			}
		}
		// Reached when no invitation counts, including an empty list; this class also receives its
		// own 113 and hides the tip again.
		EventBus.getDefault().post(113) ;
		tv_left.setVisibility(RedTipTextView.RED_TIP_GONE); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Events arrive on the main thread; 112 and 113 show or hide the red tip, and 115 hides the
	 * open-clinic button.
	 */
	public void onEventMainThread(Integer type){
		switch(type){
		case 106:
			if(leftFragment != null){
				if(leftFragment.currentInvitationBean != null){
					tv_left.setText("< "+leftFragment.currentInvitationBean.getClinic().getName()) ;
					// Pages are built only on the first switch from the no-data layout; later 106
					// events just update the label.
					if (layout_haveData.getVisibility() == View.GONE) {
						layout_haveData.setVisibility(View.VISIBLE) ;
						layout_noData.setVisibility(View.GONE) ;
						initFragment();
					}
				}else{
					// Without a current invitation, the list is fetched again to choose one.
					getBindClinics();
				}
			}else{
				LogUtil.i("OrderManagementFragment", "leftFragment is null");
			}
			break ;
		case 112:
			tv_left.setVisibility(RedTipTextView.RED_TIP_VISIBLE); 
			break ;
		case 113:
			tv_left.setVisibility(RedTipTextView.RED_TIP_GONE); 
			break;
		case 115:
			btn_openClinic.setVisibility(View.GONE);
			break ;
		}
	}
	
	/**
	 * Invitation lists posted elsewhere go through the same red-tip check; null lists are ignored.
	 */
	public void onEventMainThread(List<DocReceivedInvitationBean> list){
		if(list != null){
			checkreFreshRedPoint(list);
		}
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int index) {
			// Moves the underline with animation, then counts a statistics event for the selected
			// page.
			DoctorOrderFragment.this.moveLine(index, false);
			switch(index){
			case 0://待处理
				UmengUtil.count(getActivity(), "86");
				break ;
			case 1://待付款
				UmengUtil.count(getActivity(), "85");
				break ;
			case 2://待服务
				UmengUtil.count(getActivity(), "87");
				break ;
			case 3://已结束
				UmengUtil.count(getActivity(), "88");
				break ;
			
			}
		}

	}
	
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Only neighbouring pages scroll smoothly; going from 0 to 1 slides, while 0 to 3
			// jumps straight there.
			viewPager.setCurrentItem(index,Math.abs(index - currIndex) <= 1);// 相邻页才平滑滚动
		}
	}
	
	/**
	 * 查寻绑定诊所
	 * 绑定证明已签约
	 */
	public void getBindClinics(){
		// Fast path: the cached invitation sets the label and clinic_id without any network call.
		if (leftFragment != null
				&& leftFragment.currentInvitationBean != null) {
			tv_left.setText("< " + leftFragment.currentInvitationBean.getClinic()
					.getName());
			clinic_id = leftFragment.currentInvitationBean.getClinic().getId();
			initFragment();
		} else {
			LogUtil.i("getBindClinics", "getBindClinics======>>>>>");

			// A network type of 0 is treated as no connection; the method returns before any
			// dialog is shown.
			if (TUtils.getNetType(getActivity()) == 0) {
				ToastUtils.showMessage("未连接网络", getActivity());
				return;
			}

			// The dialog is closed in onRequestFinish, which runs for both success and failure.
			showDialog();
			NetworkTask.getInstance().getInvitationList(
					new ResponseCallback<List<DocReceivedInvitationBean>>(
							new TypeToken<JsonBean<List<DocReceivedInvitationBean>>>() {
							}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							disMissDialog();
						}

						@Override
						public void onSuccess(
								List<DocReceivedInvitationBean> object) {
							if (leftFragment == null) {
								LogUtil.i("OrderManagementFragment", "leftFragment is null");
								return;
							}
							// The response replaces leftFragment's list before the current
							// invitation is chosen from it.
							leftFragment.list.clear();
							leftFragment.list.addAll(object);
							// The saved invitation is stored under a key that includes the
							// doctor's id, so each doctor keeps their own choice.
							DocReceivedInvitationBean currentInvitationBean = (DocReceivedInvitationBean) SPUtil
									.readObjectExt(
											getActivity(),
											"currentInvitationBean"
													+ MyApplication.getInstance().doctorBean
															.getId());

							// A saved id match wins and stops the loop; otherwise invitations in
							// state 20 are taken. With no saved invitation the first state-20 one
							// is used; with a saved one the scan goes on, so saved id 7 over [id 3
							// in state 20, id 7] ends on id 7.
							for (DocReceivedInvitationBean docReceivedInvitationBean : object) {
								if (currentInvitationBean != null
										&& currentInvitationBean.getId() == docReceivedInvitationBean
												.getId()) {
									leftFragment.currentInvitationBean = docReceivedInvitationBean;
									break;
								} else {
									if (docReceivedInvitationBean.getState() != 20) {
										continue;
									}
									leftFragment.currentInvitationBean = docReceivedInvitationBean;
									if (currentInvitationBean == null) {
										break;
									}
								}
							}

							// Nothing matched: the no-data layout is shown, and the open-clinic
							// button is hidden when the stored manager value is 1.
							if (leftFragment.currentInvitationBean == null) {
								tv_left.setText("< " + "未绑定云诊所");
								layout_haveData.setVisibility(View.GONE) ;
								layout_noData.setVisibility(View.VISIBLE) ;
								// manager为1时隐藏开通诊所按钮
								if(SPUtil.getInt(getActivity().getApplicationContext(), "manager",0) == 1){
									btn_openClinic.setVisibility(View.GONE) ;
								}
							} else {
								tv_left.setText("< "
										+ leftFragment.currentInvitationBean.getClinic()
												.getName());
								// clinic_id is set before initFragment so the new pages can read
								// it through their reference to this fragment.
								clinic_id = leftFragment.currentInvitationBean.getClinic()
										.getId();
								layout_haveData.setVisibility(View.VISIBLE) ;
								layout_noData.setVisibility(View.GONE) ;
								initFragment();
							}
						}

						@Override
						public void onFail(String status, String msg) {
							// Both failure paths only show a toast; layouts and the current
							// invitation stay unchanged.
							ToastUtils.showMessage( getString(R.string.str_loadDataFail) ,getActivity());
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage( getString(R.string.str_loadDataFail) ,getActivity());
						}
					});
		}
	}
	
	/**
	 * 选择viewpage fragment
	 * @param select：0待处理 1待付款 2待服务 3已结束
	 */
	public void selectOrderFragment(int select){
		// Only 0 and 2 switch tabs, by simulating a click on the tab container; the null checks
		// cover calls made before the views are found.
		switch(select){
		case 0://待处理
			if(layout_tab1 != null){
				layout_tab1.performClick() ;
			}
			break;
		case 1://待付款
			break ;
		case 2://待服务
			if(layout_tab3 != null){
				layout_tab3.performClick() ;
			}
			break ;
		case 3://已结束
			break ;
		}
	}
}
