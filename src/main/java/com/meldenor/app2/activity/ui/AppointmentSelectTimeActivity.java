/*
 * Lets the user pick weekly appointment time slots for a doctor or clinic service and sends them
 * to the server. onCreate binds the views, reads the ServiceBean from the intent and seeds the
 * static map of selected slot ids. It then draws a row of seven day tabs with a sliding underline
 * and fetches the weekly slot list; on success one WeekFragment per day is paged in a ViewPager.
 * Tab taps and page swipes both end in changeMenu, which recolors the tabs, centers the chosen one
 * and moves the underline. The confirm button joins the map's keys into a comma-separated string
 * on the ServiceBean, posts it to the doctor or clinic update endpoint, and finishes on success.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.adapter.DataCenterFragmentViewPagerAdapter;
import com.meldenor.app2.doctor.fragment.WeekFragment;
import com.meldenor.app2.events.ClinicServiceEvent;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentTimeBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.WeekBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.CustomViewPager;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约设置发布时间
 */
public class AppointmentSelectTimeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private CustomViewPager viewPager;// 滑动组件

    /**
     * Filled in onCreate before any tab is selected; changeMenu uses its widthPixels to center the
     * chosen tab in the scroll view.
     */
    private DisplayMetrics dm;// 页面信息类

    private RelativeLayout rl_menu_week;// 布局

    private HorizontalScrollView hsv_menu_week;// 横向滑动组件

    private TextView anima_tv_line;// 动画模拟下画线

    /**
     * The currently selected tab. changeMenu animates the underline from its left edge and
     * onResume re-applies that offset; initMenu sets it to the first tab.
     */
    private TextView lastAnimaTv;// 用于动画时参考

    TextView ib_ok;//按钮

    private ImageButton ib_back;//返回按钮

    private TextView tv_title;

    private String[] week = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };// 标题数组

    private int title_menu_textSize = 15;// 标题字体大小

    /**
     * Horizontal padding per side; the constant 70 added to text widths in initMenu and changeMenu
     * matches twice this value.
     */
    private int title_menu_padding_leftright = 35;// 标题文字左右间距

    /**
     * Default only; initMenu overwrites it from a dimension resource before the tabs are built.
     */
    private int title_menu_padding_topbottom = 30;// 标题文字上下间距

    private int title_back_line_height = 10;// 标题下画线的高度

    /**
     * Keyed by page index 0 to 6, which is each tab's id minus one.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();// 添加fragment

    /**
     * The page shown now; MyClickListener compares it with the target page to decide whether to
     * animate.
     */
    private int currentTabIndex = 0;

    private DataCenterFragmentViewPagerAdapter fragmentViewPagerAdapter;// viewpager fragment适配器

    /**
     * Selected slots keyed by week_time_id. It is public and static, so it outlives this instance,
     * which is why onDestroy clears it; its key set becomes the submitted times string.
     */
    public static Map<Integer,AppointmentTimeBean> map= new HashMap<Integer,AppointmentTimeBean>();

    /**
     * One slot is shared by the list fetch and the update call, so starting either cancels
     * whichever request is still in flight.
     */
    private HttpRequest httpRequest;

    private ServiceBean serviceBean;

    /**
     * 2, which is also the default when the extra is absent, selects the doctor update endpoint;
     * any other value selects the clinic one, and 1 also posts a ClinicServiceEvent on success.
     */
    private int service_type;

    private Intent intent;

    /**
     * Per-day slot lists from the server, read by index in the same order as the week array.
     */
    private List<WeekBean> wlist = new ArrayList<WeekBean>();

    private StringBuffer StrId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appointment_choicetime);
        dm = new DisplayMetrics();// 初始化类
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Views must be bound before initView, since initView writes to tv_title, ib_ok and the
        // tab container.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        viewPager = (CustomViewPager) findViewById(R.id.vp_week);
        viewPager.setViewTouchMode(true);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        rl_menu_week = (RelativeLayout) findViewById(R.id.rl_menu_week);
        hsv_menu_week = (HorizontalScrollView) findViewById(R.id.hsv_menu_week);
        ib_ok = (TextView) findViewById(R.id.ib_ok);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_setappointmenttime));
        ib_ok.setVisibility(View.VISIBLE);
        getIntentData();
        initMenu();
        // Fragments are created only after this request succeeds, so the pager stays empty until
        // then.
        getTimesList();
    }

    /**
     * 接收传递过来的ServiceBean
     */
    public void getIntentData(){
        if(getIntent()!=null){
            serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
            service_type = getIntent().getIntExtra("service_type",2);
            // The map is rebuilt only when the bean carries a non-empty times string; otherwise it
            // keeps its current contents.
            if (serviceBean!=null && !StringUtils.isEmpty(serviceBean.getTimes())){
            	map =Turn(serviceBean);
            }
        }
    }
    
    /**
     * Each service time becomes an entry keyed by its week_time_id, passing that same id as both
     * constructor ids with an empty third argument; repeated ids collapse into one entry.
     */
    private Map<Integer,AppointmentTimeBean> Turn(ServiceBean serviceBean){
        Map<Integer,AppointmentTimeBean> map = new HashMap<Integer, AppointmentTimeBean>();
        for (int i = 0; i < serviceBean.getService_times().size(); i++) {
    		map.put(serviceBean.getService_times().get(i).getWeek_time_id(), new AppointmentTimeBean(serviceBean.getService_times().get(i).getWeek_time_id(),serviceBean.getService_times().get(i).getWeek_time_id(),""));
		}
        return map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until initMenu runs, which happens in onCreate before the first onResume.
        if (lastAnimaTv != null) {
            /** 平移动画,四个参数分别为起始点和结束点的横坐标、起始点和结束点的纵坐标 */
            TranslateAnimation translateAnimation = new TranslateAnimation(1, lastAnimaTv.getLeft(), 1, 1);
            // A zero duration with fillAfter snaps the underline straight to the selected tab's
            // left edge and holds it there, restoring the offset when the activity comes back to
            // the foreground.
            translateAnimation.setDuration(0);
            translateAnimation.setFillAfter(true);
            anima_tv_line.startAnimation(translateAnimation);
        }
    }

    /**
     * 初始化Fragment
     */
    public void initFragment() {
        // wlist must hold at least seven entries, one per weekday in the week array's order; a
        // shorter list throws IndexOutOfBoundsException. Each call replaces all seven fragments in
        // the shared map.
        for (int i = 0; i < week.length; i++) {
            fragments.put(i, new WeekFragment(wlist.get(i).getList()));// 动态添加fragment
        }
        // The adapter and listeners are created once; later successful loads only notify the
        // adapter about the replaced fragments.
        if (fragmentViewPagerAdapter == null) {
            fragmentViewPagerAdapter = new DataCenterFragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(fragmentViewPagerAdapter);// viewpager添加适配器
            viewPager.setOnPageChangeListener(new MyPageChangeListener());// 添加页面滑动监听器
            // Setting the limit to the page count keeps all seven pages attached, so swiping
            // between days doesn't recreate them.
            viewPager.setOffscreenPageLimit(fragmentViewPagerAdapter.getCount());// 设置缓存界面的页面构造器数量
            viewPager.setCurrentItem(currentTabIndex);// 设置显示初始位置
            viewPager.getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            fragmentViewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化标题控件
     */
    public void initMenu() {
        // Clearing first lets the method rebuild the row without duplicating tabs.
        rl_menu_week.removeAllViews();// 清空标题控件

        Resources r = getResources();

        title_menu_padding_topbottom = (int) (r.getDimension(R.dimen.week_title_title));// 上下间距

        title_back_line_height = (int) (r.getDimension(R.dimen.week_title_title_back_line_height));// 下滑线高度

        int maxWidth = 0;

        for (int i = 0; i < week.length; i++) {

            TextView tv_menu = new TextView(this);// 新建TextView

            tv_menu.setText(week[i]);// 设置文字

            tv_menu.setTextSize(title_menu_textSize);// 设置字体大小

            // Ids run from 1 to 7, so a tab's id minus one is its page index. Both listeners rely
            // on this mapping, and the RIGHT_OF chaining needs each previous tab's id.
            tv_menu.setId(i + 1);// 设置ID

            tv_menu.setPadding(title_menu_padding_leftright, title_menu_padding_topbottom,
                               title_menu_padding_leftright, title_menu_padding_topbottom);// 设置文字上下左右间距

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                                                       ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                       ViewGroup.LayoutParams.WRAP_CONTENT);
            TextPaint paint = tv_menu.getPaint();

            float len = paint.measureText(tv_menu.getText().toString());// 获取该文字的长度
            int lens = (int) len;
            // Tabs after the first are placed right of the previous child and start gray; the
            // first is pinned to the left, colored green and becomes the selected tab.
            if (i != 0) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, rl_menu_week.getChildAt(i - 1).getId());
                tv_menu.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0));
            } else {
                tv_menu.setTextColor(Color.rgb(0x22, 0xac, 0x38));// 默认字体颜色
                lastAnimaTv = tv_menu;
                lastAnimaTv.setTextColor(Color.rgb(0x22, 0xac, 0x38));// 默认字体颜色
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }

            // Estimated width of the whole row: each label's text width plus 70 for its padding.
            // For example, seven labels of 30 px each give 7 × (30 + 70) = 700 px for the white
            // bar.
            maxWidth = maxWidth + lens + 70;

            tv_menu.setOnClickListener(new MyClickListener());

            tv_menu.setLayoutParams(layoutParams);

            rl_menu_week.addView(tv_menu);
        }

        // lastAnimaTv is still the first tab here, so the underline starts sized to that tab's
        // text plus both side paddings, e.g. 30 + 2 × 35 = 100 px.
        TextPaint paint = lastAnimaTv.getPaint();
        float len = paint.measureText(lastAnimaTv.getText().toString());// 获取该文字的长度
        int lens = (int) len;

        anima_tv_line = new TextView(this);// 动画模拟下画线
        anima_tv_line.setBackgroundResource(R.drawable.bg_title_repeat);
        anima_tv_line.setPadding(title_menu_padding_topbottom, 0, title_menu_padding_topbottom, 0);

        RelativeLayout.LayoutParams tv_LayoutParams = new RelativeLayout.LayoutParams(
                                                                                      title_menu_padding_leftright * 2
                                                                                              + lens,
                                                                                      title_back_line_height);// 用动画做
        // No horizontal rule is set, so the underline sits at x = 0 under the first tab;
        // changeMenu moves it by translating to each tab's left edge.
        tv_LayoutParams.addRule(RelativeLayout.BELOW, lastAnimaTv.getId());
        anima_tv_line.setLayoutParams(tv_LayoutParams);

        TextView tv_back = new TextView(this);// 背面白色大条
        tv_back.setBackgroundColor(Color.WHITE);

        // The white bar is added before the underline so that the underline is drawn on top of it.
        rl_menu_week.addView(tv_back);// 添加白线
        rl_menu_week.addView(anima_tv_line);

        RelativeLayout.LayoutParams tv_back_Params = new RelativeLayout.LayoutParams(maxWidth, title_back_line_height);// 用白板做
        tv_back_Params.addRule(RelativeLayout.BELOW, lastAnimaTv.getId());

        tv_back.setLayoutParams(tv_back_Params);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
    }

    /**
     * 改变标题选择状态
     * @param view
     *            选中View
     */
    public void changeMenu(View view) {

        // Skipped only when no tab has been selected yet.
        if (lastAnimaTv != null)
            lastAnimaTv.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0));

        final TextView textView = (TextView) view;

        textView.setTextColor(Color.rgb(0x22, 0xac, 0x38));

        TextPaint paint = textView.getPaint();
        float len = paint.measureText(textView.getText().toString());// 获取该文字的长度
        int lens = (int) len;

        // Scrolls so that the tab's center lands at the screen's center. Example: left 400, screen
        // width 1080 and text width 30 give 400 − 540 + 50 = −90, which the scroll view clamps to
        // 0.
        hsv_menu_week.smoothScrollTo(textView.getLeft() - dm.widthPixels / 2 + (lens + 70) / 2, 0);// 滑动

        final RelativeLayout.LayoutParams tv_LayoutParams = (RelativeLayout.LayoutParams) anima_tv_line.getLayoutParams();

        // The new width is set here but applied in onAnimationStart, so the resize happens
        // together with the slide.
        tv_LayoutParams.width = (lens + 70);

        // Slides from the previous tab's left edge to the new one's, relative to the underline's
        // laid-out position at x = 0; fillAfter keeps it at the destination once the 300 ms run
        // ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(lastAnimaTv.getLeft(), textView.getLeft(), 1, 1);

        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                anima_tv_line.setLayoutParams(tv_LayoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }

        });

        anima_tv_line.startAnimation(translateAnimation);// 开始动画

        // Must come after the animation setup, which reads the previous tab's left edge.
        lastAnimaTv = textView;// 给这次变换的TextView赋值给lastAnimaTv之后作参考
    }

    //获取预约时间列表
    private void getTimesList() {
        // Started before the network check, so both branches must stop it: onRequestFinish does so
        // after a request, and the offline branch does so directly.
        ToastUtils.startProgressDialog(this, "正在加载，请稍后...");
        int netType = TUtils.getNetType(this);//判断是否有网络
        // A network type of 0 is treated as no connection.
        if (netType != 0) {
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().getTimesList(new ResponseCallback<List<WeekBean>>(
                                                                                                      new TypeToken<JsonBean<List<WeekBean>>>() {
                                                                                                      }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    ToastUtils.stopProgressDialog();
                }

                @Override
                public void onFail(String status, String msg) {
                    // 处理失败
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg,
                                           AppointmentSelectTimeActivity.this);
                }

                @Override
                public void onRequestFail() {
                    // 连接失败处理.
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), AppointmentSelectTimeActivity.this);
                }

                @Override
                public void onSuccess(List<WeekBean> list) {
                    // Replaces rather than appends, so a reload leaves exactly the server's list.
                    wlist.clear();
                    wlist.addAll(list);//重新加载进来数据
                    initFragment();
                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", this);
            ToastUtils.stopProgressDialog();
        }
    }

    /**
     * 更新医生或者是诊所的服务信息-更新时间
     */
    private void setServiceTime() {
        // Same dialog pairing as getTimesList: stopped in onRequestFinish, or directly when
        // offline.
        ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
        int netType = TUtils.getNetType(getApplicationContext());//判断是否有网络
        if (netType != 0) {
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            ResponseCallback<ServiceBean> callback = new ResponseCallback<ServiceBean>(
                                                                                       new TypeToken<JsonBean<ServiceBean>>() {

                                                                                       }.getType()) {

                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    ToastUtils.stopProgressDialog();
                }

                @Override
                public void onFail(String status, String msg) {
                    //处理失败
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg,
                                           AppointmentSelectTimeActivity.this.getApplicationContext());
                }

                @Override
                public void onRequestFail() {
                    //连接失败处理.
                    ToastUtils.showMessage("服务器异常", AppointmentSelectTimeActivity.this.getApplicationContext());
                }

                @Override
                public void onSuccess(ServiceBean obj) {
                    ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                    // Clinic services also post a ClinicServiceEvent before the returned bean is
                    // broadcast and the screen closes.
                    if (service_type == 1) {
                        EventBus.getDefault().post(new ClinicServiceEvent(1));
                    }
                    EventBus.getDefault().post(obj);
                    finish();
                }
            };
            // Any value other than 2 goes to the clinic endpoint.
            if (service_type == 2) {
                httpRequest = NetworkTask.getInstance().updateDoctorService(
                                                                            serviceBean,
                                                                            MyApplication.getInstance().loginBean.getAccess_token(),
                                                                            callback);
            } else {
                httpRequest = NetworkTask.getInstance().updateClinicService(
                                                                            serviceBean,
                                                                            MyApplication.getInstance().loginBean.getAccess_token(),
                                                                            callback);
            }
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            ToastUtils.stopProgressDialog();
        }
    }

    /**
     * 添加viewpager滑动监听器
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            currentTabIndex = index;
            // Maps the page index back to the tab whose id is index + 1, which keeps the tab state
            // in step with swipes.
            changeMenu(rl_menu_week.findViewById(index + 1));// 根据页面变化改变标题状态
        }

    }

    /**
     * 添加标题点击监听器
     */
    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Smooth scrolling is used only for the current or an adjacent page. A farther jump,
            // e.g. from page 0 to 周四 (id 4, page 3), switches instantly. The page change that
            // follows then calls changeMenu.
            viewPager.setCurrentItem(view.getId() - 1, Math.abs(view.getId() - 1 - currentTabIndex) <= 1);// 根据点击事件来让viewpager设置当前item
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_ok:
            	StrId  = new StringBuffer("");
                // Submitting needs at least one selected slot; otherwise a prompt is shown and
                // nothing is sent.
                if (map.size()==0){
                    ToastUtils.showMessage("请至少选择一个时间段",this);
                    break;
                }
                // Joins the map's keys with commas, e.g. keys 3 and 5 give "3,5". HashMap
                // iteration order is unspecified, so the id order may differ between runs.
                for (Integer key : map.keySet()) {
                    if ("".equals(StrId.toString())){
                        StrId.append(key);
                    }else{
                        StrId.append(","+key);
                    }
                }
                // serviceBean comes from the intent in getIntentData; its times string is
                // overwritten before sending.
                serviceBean.setTimes(StrId.toString());
                setServiceTime();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request so its callbacks don't run after the screen is gone.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        // Without this, the static map would carry this screen's selections into the next
        // instance.
        if(map!=null){
        	map.clear();
        }
    }
}
