/*
 * Shows the manager's orders for the current clinic as four swipeable pages under a tab row with a
 * sliding underline, plus a doctor filter and a clinic button for the sliding menu. Tab taps and
 * swipes both end in moveLine, which recolours the tabs, animates the underline and keeps
 * currIndex and lastOffset in step with the pager. The chosen filter sits in the public
 * doctorScreeningBean field, and the pages are told to reload through EventBus. Events 106 and 105
 * arrive when the clinic changes; 112 and 113 from the clinic list toggle the button's red dot.
 */
package com.meldenor.app2.doctor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.adapter.DataCenterFragmentViewPagerAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.json.bean.base.DoctorScreeningBean;
import com.meldenor.app2.screening.DoctorScreeningPopupWindow;
import com.meldenor.app2.widget.CustomViewPager;
import com.meldenor.app2.widget.RedTipTextView;
import com.meldenor.app2.yjk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 诊所管理员的"我的预约"：待处理、待付款、待服务、已结束四页订单（OrdersFragment，按 getClinicOrders 加载当前诊所的订单），
 * 可按医生筛选；左上角为当前诊所名，点击打开切换诊所的侧滑菜单。
 */
public class ClinicOrderFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private RelativeLayout layout_tab1, layout_tab2, layout_tab3, layout_tab4;
    private CustomViewPager viewPager;
    private View layout_haveData, layout_noData;
    private LinearLayout headbar_layout;
    private TextView tv_title, tv_neworders, tv_nonpayment, tv_stayservice, tv_hasended, tv_line, tv_right;
    private RedTipTextView tv_left;
    /**
     * The four tab labels in page order; their count sets both the page count and each tab's slot
     * width.
     */
    private TextView[] tabs;
    /**
     * Index of the page now selected; TabClickListener and selectOrderFragment compare against it
     * to decide whether to scroll smoothly.
     */
    private int currIndex = 0;
    /**
     * oneWidth is one tab slot in pixels; lastOffset is the underline's current x offset, used as
     * the start of the next animation.
     */
    private int oneWidth, lastOffset = 0;
    private DisplayMetrics dm;
    private DataCenterFragmentViewPagerAdapter fragmentViewPagerAdapter;
    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    /** 按医生筛选订单的面板 */
    private DoctorScreeningPopupWindow screeningPopupWindow;
    /** 当前选中的筛选条件，为 null 时不筛选；OrdersFragment 读取它来请求订单 */
    public DoctorScreeningBean doctorScreeningBean;
    /**
     * Set by the host and may stay null, in which case the clinic button only posts 104.
     */
    private SlidingMenu slidingMenu;

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. When the view is created again, the kept view is
        // first detached from its old parent, because a View can have only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_order_management, container, false);
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated can run again on the same instance, and EventBus rejects registering a
        // subscriber twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Display metrics are read before initView, which divides the screen width among the tabs.
        dm = getResources().getDisplayMetrics();
        findViewById(getView());
        initView(getView());
        initListener();
        initFragment();
        moveLine(currIndex, true);
    }

    @Override
    protected void findViewById(View view) {
        layout_haveData = view.findViewById(R.id.layout_haveData);
        layout_noData = view.findViewById(R.id.layout_noData);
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
        viewPager.setViewTouchMode(false);
        tabs = new TextView[]{tv_neworders, tv_nonpayment, tv_stayservice, tv_hasended};
    }

    @Override
    protected void initView(View view) {
        tv_title.setText(res.getString(R.string.str_order_management));
        // 诊所管理员总是有诊所，直接显示订单页
        layout_haveData.setVisibility(View.VISIBLE);
        layout_noData.setVisibility(View.GONE);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setBackgroundResource(R.drawable.textview_border);
        showClinicName();
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("筛选");
        // For example, a 1080-pixel-wide screen with four tabs gives oneWidth 270.
        oneWidth = dm.widthPixels / tabs.length;
    }

    @Override
    protected void initListener() {
        layout_tab1.setOnClickListener(new TabClickListener(0));
        layout_tab2.setOnClickListener(new TabClickListener(1));
        layout_tab3.setOnClickListener(new TabClickListener(2));
        layout_tab4.setOnClickListener(new TabClickListener(3));
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void showClinicName() {
        if (MyApplication.getInstance().clinicBean != null
                && !StringUtils.isEmpty(MyApplication.getInstance().clinicBean.getName())) {
            // With no clinic or an empty name the text is left unchanged, so the button keeps
            // whatever it showed before.
            tv_left.setText("< " + MyApplication.getInstance().clinicBean.getName());
        }
    }

    /**
     * 建立四个订单页，状态依次为 1 待处理、2 待付款、3 待服务、4 已结束
     */
    private void initFragment() {
        if (fragmentViewPagerAdapter == null) {
            for (int i = 0; i < tabs.length; i++) {
                // Keys 0 to 3 match the tab indexes, and each page gets this fragment so it can
                // read doctorScreeningBean.
                fragments.put(i, new OrdersFragment(i + 1, this));
            }
            fragmentViewPagerAdapter = new DataCenterFragmentViewPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(fragmentViewPagerAdapter);
            // The offscreen limit equals the page count, so the pager keeps all four pages alive
            // instead of dropping pages that are far from the current one.
            viewPager.setOffscreenPageLimit(fragmentViewPagerAdapter.getCount());
            viewPager.setOnPageChangeListener(new PageChangeListener());
            // Opens the remembered page, which is 0 on first creation.
            viewPager.setCurrentItem(currIndex);
        } else {
            fragmentViewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选中第 index 个标签：标签变绿，下划线移到它下面
     */
    private void moveLine(int index, boolean isFirst) {
        for (TextView tab : tabs) {
            // Every tab is reset to grey first, so only the selected one ends up green.
            tab.setTextColor(Color.rgb(160, 160, 160));
        }
        tabs[index].setTextColor(Color.rgb(33, 171, 55));
        int lineWidth = (int) tabs[index].getPaint().measureText(tabs[index].getText().toString());
        tv_line.setWidth(lineWidth);
        // Centres the line under the tab: with oneWidth 270, index 2 and a label 90 pixels wide,
        // offset = 540 + (270 - 90) / 2 = 630.
        int offset = oneWidth * index + (oneWidth - lineWidth) / 2;
        // The animation starts from the last offset, and setFillAfter keeps the line at the end
        // position, because the view itself is never moved.
        Animation animation = new TranslateAnimation(lastOffset, offset, 0, 0);
        animation.setFillAfter(true);
        // The first call has zero duration, so the line appears in place without sliding.
        animation.setDuration(isFirst ? 0 : 300);
        tv_line.startAnimation(animation);
        // Saving the offset and index here keeps the next animation start and the smooth-scroll
        // checks correct.
        lastOffset = offset;
        currIndex = index;
    }

    /**
     * 建立按医生筛选的面板；切换诊所后重新建立，以加载新诊所的医生
     */
    private void initScreeningPopupWindow() {
        screeningPopupWindow = new DoctorScreeningPopupWindow(getActivity(), new DoctorScreeningPopupWindow.ScreeningCallBack() {
            @Override
            public void callBack(DoctorScreeningBean doctorScreening) {
                // The filter button shows the chosen doctor's name instead of "筛选".
                tv_right.setText(doctorScreening.getName());
                doctorScreeningBean = doctorScreening;
                // 先存好筛选条件再通知订单页刷新
                EventBus.getDefault().post(107);
                screeningPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                // 104 makes ClinicLeftFragment reload its list, so the clinic counts are current
                // when the menu opens.
                EventBus.getDefault().post(104);
                break;
            case R.id.tv_right:
                // The popup is built on first use and built again after a 106 event has set it to
                // null.
                if (screeningPopupWindow == null) {
                    initScreeningPopupWindow();
                }
                if (!screeningPopupWindow.isShowing()) {
                    // The popup is anchored under the title bar and shifted right by three
                    // quarters of the screen width; with integer division, a 1080-pixel screen
                    // gives 810.
                    screeningPopupWindow.showAsDropDown(headbar_layout, dm.widthPixels / 4 * 3, 0);
                } else {
                    screeningPopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择订单页：0 待处理，1 待付款，2 待服务，3 已结束
     */
    public void selectOrderFragment(int select) {
        // Calls made before the view exists, or with an index outside 0 to 3, are ignored.
        if (viewPager != null && select >= 0 && select < tabs.length) {
            // Scrolls smoothly only to neighbouring pages: from page 0, choosing 1 slides while
            // choosing 3 jumps. The tab update then arrives through PageChangeListener.
            viewPager.setCurrentItem(select, Math.abs(select - currIndex) <= 1);
        }
    }

    /**
     * 106 当前诊所已切换：换诊所名、清除筛选（订单页自己会重新加载）；105 诊所资料变了；112/113 显示/隐藏切换按钮上的红点
     */
    public void onEventMainThread(Integer type) {
        switch (type) {
            case 106:
                // Clearing the filter and its popup leaves the next filter tap to start from no
                // doctor selected.
                doctorScreeningBean = null;
                screeningPopupWindow = null;
                tv_right.setText("筛选");
                showClinicName();
                break;
            case 105:
                showClinicName();
                break;
            case 112:
                // 112 and 113 come from ClinicLeftFragment's check of clinics other than the
                // current one.
                tv_left.setVisibility2(RedTipTextView.RED_TIP_VISIBLE);
                break;
            case 113:
                tv_left.setVisibility2(RedTipTextView.RED_TIP_GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Passes each page selection, whether from a swipe or from setCurrentItem, to moveLine; scroll
     * progress is not used.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            moveLine(index, false);
        }
    }

    class TabClickListener implements View.OnClickListener {
        private int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Follows the same rule as selectOrderFragment: a smooth slide for an adjacent tab and
            // a jump otherwise, with moveLine reached through the page listener.
            viewPager.setCurrentItem(index, Math.abs(index - currIndex) <= 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here, since the same instance can go through onActivityCreated several
        // times while it stays registered.
        EventBus.getDefault().unregister(this);
    }
}
