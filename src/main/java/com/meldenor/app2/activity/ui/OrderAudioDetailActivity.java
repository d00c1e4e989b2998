/*
 * Shows one order in detail. It reads an order id from the launching intent, fetches the order
 * through NetworkTask, and renders it into a header view that sits above a pull-to-refresh list of
 * order messages. The first load, pull-to-refresh and an EventBus Integer 130 all go through
 * getOrderDetail, whose success handler stores the AppointmentBean and calls showInfo. An
 * AppointmentBean posted on EventBus skips the request and goes straight to showInfo. showInfo
 * fans out to the order, patient, service, doctor, advice, prescription and message renderers,
 * which share the appointmentBean, orderDetail and orderUserBean fields it sets. Which header
 * sections appear depends on the first order item's status and on the login type held by
 * MyApplication.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.appstart.AppStart;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.video.AddAdviceActivity;
import com.meldenor.app2.adapter.NoMsgAdapter;
import com.meldenor.app2.adapter.OrderMsgAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentBean;
import com.meldenor.app2.json.bean.AudioAdviceBean;
import com.meldenor.app2.json.bean.CommentsBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.json.bean.OrderDetail;
import com.meldenor.app2.json.bean.OrderMessage;
import com.meldenor.app2.json.bean.Patient;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.widget.BorderTextView;
import com.meldenor.app2.widget.ExpandableTextView;
import com.meldenor.app2.widget.StarView;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with EventBus from onCreate to onDestroy, so AppointmentBean and Integer events reach
 * its onEventMainThread methods on the main thread. It is also its own click listener and
 * pull-to-refresh listener.
 */
public class OrderAudioDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * The header layout_head is added to this list's inner ListView, so the order details scroll
     * together with the order messages below them.
     */
    private PullToRefreshListView listView;
    /**
     * Inflated with a null parent in findViewById. Most detail widgets are looked up inside this
     * view rather than in the activity's own content view.
     */
    private View layout_head;
    private TextView tv_title;
    private TextView tv_clinicName;
    private StarView star_service, star_doctor;
    /**
     * Holds the OrderMsgAdapter after one is created, so setAdapter can notify it instead of
     * building another. It stays null while only the NoMsgAdapter has been shown.
     */
    private BaseAdapter adapter;
    private BorderTextView btv_no_service_pl;
    private BorderTextView btv_no_doctor_pl;
    private ImageView img_callPhone;
    /**
     * 用户头像(需要联系的)
     */
    private ImageView img_userHead;
    private TextView tv_userName;
    private TextView tv_makeOrderTime;
    private TextView tv_orderNum;
    private TextView tv_state;
    private ImageButton ib_back;
    private ImageView img_serviceImg;
    private TextView tv_serviceName;
    private TextView tv_connect_time;
    private TextView tv_address;
    private TextView tv_time;
    /**
     * Order id from the "id" intent extra. When it is empty or missing, getIntentData starts no
     * request.
     */
    private String id;

    private TextView tv_doctorInfo;
    /**
     * Templates for String.format followed by Html.fromHtml. The first argument is a label and the
     * second a value, each wrapped in its own font colour. strDocInfoHtml takes a third argument
     * for the doctor's mobile number.
     */
    private String strHtml = "<font color='#89C997'>%1$s</font><font color='#707070'>%2$s</font>";
    private String patientInfoHtml = "<font color='#1B1B1B'>%1$s</font><font color='#707070'>%2$s</font>";
    private String strDocInfoHtml = "<font color='#89C997'>%1$s</font><font color='#707070'>%2$s</font><font color='#22ac38'>%3$s</font>";
    private TextView tv_serviceMoney;
    private Button btn_replyMsg;
    private TextView tv_doctor_advices;
    private FButton btn_add_advice;
    /**
     * Supplied by the caller as a serialized extra. Only its getTitleByStatus text is used, for
     * the state label that showOrderBasicInfo writes on every render.
     */
    private OrderBean orderBeans;
    /**
     * User who placed the order, taken from appointmentBean in showInfo. The call icon does
     * nothing while this is null.
     */
    private MemberBean orderUserBean;

    private TextView tv_patient_birthDay;

    /**
     * Latest order detail, from the server or from an EventBus post. Every renderer and most click
     * handlers read it, and refresh re-requests the order by its id.
     */
    private AppointmentBean appointmentBean;

    private LinearLayout layout_doctor_advices;
    private int selectPosition;
    /**
     * Taken from the "state" extra, default 0, and handed to NoMsgAdapter when the order has no
     * messages.
     */
    private int state;
    /**
     * Created on the first showIosAlertDialog call and reused afterwards. Its message and data are
     * replaced on each call.
     */
    private IOSAlertDialog dialog;
    /**
     * Default confirm prompt. showIosAlertDialog overwrites it for statuses 8 and 16, and because
     * it is a field the new text stays for later calls with other statuses.
     */
    private String dialogMsg = "确定执行该操作吗？";
    /**
     * Zero-padded hour, minute and second strings, written by getTimeStr as a side effect of each
     * call.
     */
    private String total_hour;
    private String total_min;
    private String total_second;
    private TextView tv_remarks;
    private ImageView img_serviceDesImg;
    /**
     * Appointment of the first order item. If a fetched order has no items, it keeps its earlier
     * value (null on first load). The renderers that dereference it therefore need at least one
     * item.
     */
    private OrderDetail orderDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_audio_detail);

        // Thumbnail side length for showImage: screen width minus 50dp, split four ways. For
        // example, if 50dp comes to 150px on a 1080px screen, each thumbnail is (1080 - 150) / 4 =
        // 232px.
        imgWidth = (getResources().getDisplayMetrics().widthPixels - PublicUtil.dip2px(getApplicationContext(), 50)) / 4;
        // 注册EventBus
        EventBus.getDefault().register(this);
        // Widgets must be looked up before getIntentData. That call may show the progress dialog
        // and start a request whose callbacks touch listView and the header views.
        findViewById();
        getIntentData();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        layout_head = LayoutInflater.from(this).inflate(R.layout.layout_order_audio_head, null);
        listView = (PullToRefreshListView) findViewById(R.id.listView_orderMsg);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_state = (TextView) layout_head.findViewById(R.id.tv_strState);
        tv_serviceName = (TextView) layout_head.findViewById(R.id.tv_serviceName);
        tv_serviceMoney = (TextView) layout_head.findViewById(R.id.tv_serviceMoney);
        tv_clinicName = (TextView) layout_head.findViewById(R.id.tv_clinicName);
        tv_time = (TextView) layout_head.findViewById(R.id.tv_time);
        tv_address = (TextView) layout_head.findViewById(R.id.tv_address);
        tv_doctorInfo = (TextView) layout_head.findViewById(R.id.tv_doctorInfo);
        tv_orderNum = (TextView) layout_head.findViewById(R.id.tv_orderNum);
        tv_userName = (TextView) layout_head.findViewById(R.id.tv_userName);
        tv_makeOrderTime = (TextView) layout_head.findViewById(R.id.tv_makeOrderTime);
        tv_remarks = (TextView) layout_head.findViewById(R.id.tv_remarks);
        img_serviceImg = (ImageView) layout_head.findViewById(R.id.img_serviceImg);
        img_userHead = (ImageView) layout_head.findViewById(R.id.img_userHead);
        img_callPhone = (ImageView) layout_head.findViewById(R.id.img_callPhone);
        img_serviceDesImg = (ImageView) layout_head.findViewById(R.id.img_serviceDetailImg);
        tv_connect_time = (TextView) layout_head.findViewById(R.id.tv_connect_time);

        tv_patient_birthDay = (TextView) layout_head.findViewById(R.id.tv_patient_birthDay);

        tv_pl_doctor = (TextView) layout_head.findViewById(R.id.tv_pl_doctor);
        star_doctor = (StarView) layout_head.findViewById(R.id.star_doctor);
        tv_pl_service = (TextView) layout_head.findViewById(R.id.tv_pl_service);
        star_service = (StarView) layout_head.findViewById(R.id.star_service);

        tv_doctor_advices = (TextView) layout_head.findViewById(R.id.tv_doctor_advices);
        btn_add_advice = (FButton) layout_head.findViewById(R.id.btn_add_advice);

        btv_no_service_pl = (BorderTextView) layout_head.findViewById(R.id.btv_no_service_pl);
        btv_no_doctor_pl = (BorderTextView) layout_head.findViewById(R.id.btv_no_doctor_pl);
        // Found in the activity's own layout, not in the header, unlike the review and detail
        // widgets around it.
        btn_replyMsg = (Button) findViewById(R.id.btn_replyMsg);

        layout_doctor_advices = (LinearLayout) layout_head.findViewById(R.id.layout_doctor_advices);
    }

    /**
     * 获取上级页面传递的参数
     */
    public void getIntentData() {
        // The progress dialog shown below is dismissed in getOrderDetail's onRequestFinish, which
        // also ends any pull-to-refresh.
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            state = getIntent().getIntExtra("state", 0);
            // Must be present, because showOrderBasicInfo reads its status title every time the
            // order is rendered.
            orderBeans = (OrderBean) getIntent().getSerializableExtra("orderBeans");
            selectPosition = getIntent().getIntExtra("position", 0);
            // With no id nothing is fetched, and the screen stays empty until an AppointmentBean
            // arrives over EventBus.
            if (!TextUtils.isEmpty(id)) {
                showDialog();
                getOrderDetail(id);
            }
        }
    }

    @Override
    protected void initView() {
        tv_title.setText(R.string.str_orderDetail);
        // Runs before any adapter is set. setAdapter is only reached after a fetch completes, and
        // older ListView versions require headers to be added before the adapter.
        listView.getRefreshableView().addHeaderView(layout_head);
    }

    /**
     * 显示订单详情
     */
    public void showInfo() {

        if (appointmentBean != null) {

            // Called on every render. The method checks the unread count itself and only sends a
            // request when it is above zero.
            markReadMessage();
            // Only the first order item is used. With an empty item list, orderDetail is not
            // reassigned.
            if (appointmentBean.getOrder_item() != null && !appointmentBean.getOrder_item().isEmpty()) {
                orderDetail = appointmentBean.getOrder_item().get(0).getAppointment();
            }

            orderUserBean = appointmentBean.getUser();
            showOrderInfo();
            showPatientsInfo(orderDetail.getPatients());
            // The service description and full doctor card are shown only when loginType is "1".
            // showOrderBasicInfo separately hides the short doctor line for loginType "2".
            if ("1".equals(MyApplication.getInstance().loginType)) {
                showServiceInfo();
                showDoctorInfo();
            }
            if (appointmentBean.getStatus() != 14 && appointmentBean.getStatus() != 22
                    && appointmentBean.getStatus() == 24) {
            }

            // Runs after showOrderInfo, so its visibility choice for layout_doSomeThing overrides
            // the one made by the status switch.
            showDoctorAdvices();

            showDoctorDrugAdvices();

            showOrderMessages();
        }
    }

    /**
     * 获取并显示医生信息(预约所选医生)
     */
    public void showDoctorInfo() {

        // Reads orderDetail without a null check, so it depends on showInfo having found an order
        // item.
        DoctorBean doctorBean = orderDetail.getDoctor();
        if (doctorBean != null) {
            LinearLayout layout_doctorInfo = (LinearLayout) layout_head.findViewById(R.id.layout_doctorInfo);
            // The card is made visible here but never hidden again, so it stays visible across
            // later renders.
            layout_doctorInfo.setVisibility(View.VISIBLE);
            //加载医生头像
            ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), (ImageView) layout_doctorInfo.findViewById(R.id.img_doctorHead), MyApplication.getDocImgOption());
            //医生姓名
            ((TextView) layout_doctorInfo.findViewById(R.id.tv_doctorname)).setText(doctorBean.getRealname());
            //职称
            ((TextView) layout_doctorInfo.findViewById(R.id.tv_position)).setText(doctorBean.getTitle());
            //发布状态
            DoctorBean.setStateTextByPublish(getResources(), doctorBean.getPublish(), ((BorderTextView) layout_doctorInfo.findViewById(R.id.btv_state)));
            //工作单位（医院和所属科室）
            ((TextView) layout_doctorInfo.findViewById(R.id.tv_medicalInstitutions)).setText(doctorBean.getHospital() + "  " + doctorBean.getProjectname());
            // 擅长领域
            ((ExpandableTextView) layout_doctorInfo.findViewById(R.id.expand_text_ly)).setText("擅长领域：", doctorBean.getSuperioritys());
            // 工作经历
            ((ExpandableTextView) layout_doctorInfo.findViewById(R.id.expand_text_jl)).setText("工作经历：", doctorBean.getDescriptions());
            ((ExpandableTextView) layout_doctorInfo.findViewById(R.id.expand_text_cg_js)).setText("生科研成果/获奖介绍：", doctorBean.getWinning());


            // Each divider appears only when its section has text. None is set back to GONE here,
            // so a divider shown once stays visible after a refresh.
            if (!TextUtils.isEmpty(doctorBean.getSuperioritys())) {
                layout_doctorInfo.findViewById(R.id.line_ly).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(doctorBean.getDescriptions())) {
                layout_doctorInfo.findViewById(R.id.line_jl).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(doctorBean.getWinning())) {
                layout_doctorInfo.findViewById(R.id.line_cg_js).setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Fills the service description block: an optional image stretched to screen width, and the
     * description text. Each part is hidden when its source is empty.
     */
    public void showServiceInfo() {

        if (orderDetail != null) {
            layout_head.findViewById(R.id.layout_service_des).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(orderDetail.getImages())) {
                img_serviceDesImg.setVisibility(View.VISIBLE);
                // Placeholder and caching come from getServiceDesImgOption. The listener only acts
                // when loading completes.
                ImageLoader.getInstance().displayImage(orderDetail.getImages(), img_serviceDesImg, getServiceDesImgOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            try {
                                float winWidth = getResources().getDisplayMetrics().widthPixels;
                                // Scale factor from the bitmap's width to the screen width,
                                // applied to both sides to keep the aspect ratio. For example, a
                                // 540x300 bitmap on a 1080px screen gives bi = 2, so the view
                                // becomes 1080x600.
                                float bi = winWidth / bitmap.getWidth();
                                // The cast requires the image's parent to be a LinearLayout. Any
                                // exception here is caught below and only printed, leaving the
                                // size as it was.
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                                layoutParams.width = (int) winWidth;
                                layoutParams.height = (int) (bitmap.getHeight() * bi);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                img_serviceDesImg.setVisibility(View.GONE);
            }
            tv_remarks.setText(orderDetail.getDescriptions());
            // Hidden when the description is null or empty, so an order without remarks shows no
            // blank line.
            tv_remarks.setVisibility(!TextUtils.isEmpty(orderDetail.getDescriptions()) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * 获取并显示订单信息
     */
    public void showOrderInfo() {

        if (appointmentBean != null) {
            // Status of the first order item, the same value the switch below tests.
            int status = appointmentBean.getOrder_item().get(0).getStatus();
            LogUtil.i("status", status + "====AAAAAAA");
            // Statuses 2, 4, 10 and 18 hide the action, appointment, advice and review sections,
            // the reply button and the call icon. Statuses 6 and 8 show the reply button and the
            // review section, and statuses 22 and 24 show the review section without the action
            // area. Statuses 12 and 16 change nothing, and any other value hides only the action
            // area.
            switch (appointmentBean.getOrder_item().get(0).getStatus()) {
                case 2:
                    layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_apponitment_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_doctor_advices_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_pj).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.view_line).setVisibility(View.GONE);
                    btn_replyMsg.setVisibility(View.GONE);
                    layout_head.findViewById(R.id.img_callPhone).setVisibility(View.GONE);
                    break;
                case 4:
                    layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_apponitment_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_doctor_advices_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_pj).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.view_line).setVisibility(View.GONE);
                    btn_replyMsg.setVisibility(View.GONE);
                    layout_head.findViewById(R.id.img_callPhone).setVisibility(View.GONE);
                    break;
                case 6:
                    //显示诊所点评
                    btn_replyMsg.setVisibility(View.VISIBLE);
                    if (appointmentBean.getClinic_comment() != null) {

                        ((TextView) layout_head.findViewById(R.id.tv_pl_clinic)).setText(appointmentBean.getClinic_comment().getContent());
                        ((StarView) layout_head.findViewById(R.id.star_clinic)).setSelectNum(appointmentBean.getClinic_comment().getStar());
                    }
                    //显示医生点评
                    CommentsBean commentsBean = appointmentBean.getOrder_item().get(0).getAppointment().getComments();
                    if (commentsBean != null) {
                        tv_pl_doctor.setText(commentsBean.getDoctor_content());
                        try {
                            // A null or non-numeric star string throws here, and the empty catch
                            // skips the visibility change. Both the review text and the no-review
                            // label then stay as they were.
                            int startCount = Integer.parseInt(commentsBean.getDoctor_star());
                            star_doctor.setSelectNum(startCount);
                            // Empty content shows the no-review label; otherwise the text is
                            // revealed. For example, doctor_star "4" with empty content sets four
                            // stars and shows btv_no_doctor_pl. A null content also lands in the
                            // catch.
                            if (commentsBean.getDoctor_content().isEmpty()) {
                                btv_no_doctor_pl.setVisibility(View.VISIBLE);
                            } else {
                                tv_pl_doctor.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {

                        }

                        //显示客服点评
                        tv_pl_service.setText(commentsBean.getService_content());
                        try {
                            int startCount = Integer.parseInt(commentsBean.getService_star());
                            star_service.setSelectNum(startCount);
                            if (commentsBean.getService_content().isEmpty()) {
                                btv_no_service_pl.setVisibility(View.VISIBLE);
                            } else {
                                tv_pl_service.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                        }
                    }
                    // Runs after the CommentsBean block and targets the same tv_pl_service and
                    // star_service ids. A service_comment object therefore replaces the text and
                    // stars just set.
                    if (appointmentBean.getService_comment() != null) {
                        ((TextView) layout_head.findViewById(R.id.tv_pl_service)).setText(appointmentBean.getService_comment().getContent());
                        ((StarView) layout_head.findViewById(R.id.star_service)).setSelectNum(appointmentBean.getService_comment().getStar());
                    }

                    layout_head.findViewById(R.id.layout_pj).setVisibility(View.VISIBLE);
                    break;
                // Renders the same way as status 6.
                case 8:
                    //显示诊所点评
                    btn_replyMsg.setVisibility(View.VISIBLE);
                    btn_replyMsg.setVisibility(View.VISIBLE);
                    if (appointmentBean.getClinic_comment() != null) {

                        ((TextView) layout_head.findViewById(R.id.tv_pl_clinic)).setText(appointmentBean.getClinic_comment().getContent());
                        ((StarView) layout_head.findViewById(R.id.star_clinic)).setSelectNum(appointmentBean.getClinic_comment().getStar());
                    }
                    //显示医生点评
                    CommentsBean commentsBean1 = appointmentBean.getOrder_item().get(0).getAppointment().getComments();
                    if (commentsBean1 != null) {
                        tv_pl_doctor.setText(commentsBean1.getDoctor_content());
                        try {
                            int startCount = Integer.parseInt(commentsBean1.getDoctor_star());
                            star_doctor.setSelectNum(startCount);
                            if (commentsBean1.getDoctor_content().isEmpty()) {
                                btv_no_doctor_pl.setVisibility(View.VISIBLE);
                            } else {
                                tv_pl_doctor.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {

                        }

                        //显示客服点评
                        tv_pl_service.setText(commentsBean1.getService_content());
                        try {
                            int startCount = Integer.parseInt(commentsBean1.getService_star());
                            star_service.setSelectNum(startCount);
                            if (commentsBean1.getService_content().isEmpty()) {
                                btv_no_service_pl.setVisibility(View.VISIBLE);
                            } else {
                                tv_pl_service.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {

                        }

                    }
                    if (appointmentBean.getService_comment() != null) {
                        ((TextView) layout_head.findViewById(R.id.tv_pl_service)).setText(appointmentBean.getService_comment().getContent());
                        ((StarView) layout_head.findViewById(R.id.star_service)).setSelectNum(appointmentBean.getService_comment().getStar());
                    }

                    layout_head.findViewById(R.id.layout_pj).setVisibility(View.VISIBLE);
                    break;
                case 10:
                    layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_apponitment_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_doctor_advices_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_pj).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.view_line).setVisibility(View.GONE);
                    btn_replyMsg.setVisibility(View.GONE);
                    layout_head.findViewById(R.id.img_callPhone).setVisibility(View.GONE);
                    break;
                case 12:

                    break;
                case 16:

                    break;
                case 18:

                    layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_apponitment_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_doctor_advices_info).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.layout_pj).setVisibility(View.GONE);
                    layout_head.findViewById(R.id.view_line).setVisibility(View.GONE);
                    btn_replyMsg.setVisibility(View.GONE);
                    layout_head.findViewById(R.id.img_callPhone).setVisibility(View.GONE);
                    break;
                // Statuses 22 and 24 take every review from the top-level comment objects, with
                // numeric stars. They do not touch the no-review labels or the visibility of the
                // review texts.
                case 22:
                case 24:
                    layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);

                    if (appointmentBean.getClinic_comment() != null) {

                        ((TextView) layout_head.findViewById(R.id.tv_pl_clinic)).setText(appointmentBean.getClinic_comment().getContent());

                        ((StarView) layout_head.findViewById(R.id.star_clinic)).setSelectNum(appointmentBean.getClinic_comment().getStar());
                    }
                    if (appointmentBean.getDoctor_comment() != null) {
                        ((TextView) layout_head.findViewById(R.id.tv_pl_doctor)).setText(appointmentBean.getDoctor_comment().getContent());
                        ((StarView) layout_head.findViewById(R.id.star_doctor)).setSelectNum(appointmentBean.getDoctor_comment().getStar());
                    }
                    if (appointmentBean.getService_comment() != null) {
                        ((TextView) layout_head.findViewById(R.id.tv_pl_service)).setText(appointmentBean.getService_comment().getContent());
                        ((StarView) layout_head.findViewById(R.id.star_service)).setSelectNum(appointmentBean.getService_comment().getStar());
                    }

                    layout_head.findViewById(R.id.layout_pj).setVisibility(View.VISIBLE);
                    break;
                default:
                    layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
                    break;
            }

            // Written for every status, after the section visibility has been settled.
            showOrderBasicInfo();
        }
    }

    /**
     * 显示订单的基本信息，如：服务名称，价格，时间等
     */
    public void showOrderBasicInfo() {


        tv_serviceName.setText(appointmentBean.getTitle());
        // The price label gets a unit suffix only when the first item has a unit. For example, an
        // amount text of "50" with unit "h" reads "50元/h", and without a unit it reads "50元".
        if (TextUtils.isEmpty(appointmentBean.getOrder_item().get(0).getUnit())) {

            tv_serviceMoney.setText(appointmentBean.getStringAmount() + "元");
        } else {

            tv_serviceMoney.setText(appointmentBean.getStringAmount() + "元/" + appointmentBean.getOrder_item().get(0).getUnit());
        }
        tv_state.setText(orderBeans.getTitleByStatus());


        // A null or empty talk_time hides the duration. Any other value is parsed as a whole count
        // of seconds for getTimeStr, so a non-numeric value throws NumberFormatException.
        if (TextUtils.equals(orderDetail.getTalk_time(), "") || TextUtils.equals(orderDetail.getTalk_time(), null)) {
            tv_connect_time.setVisibility(View.GONE);
        } else {
            long connect_time = Long.parseLong(orderDetail.getTalk_time());
            tv_connect_time.setText(getTimeStr(connect_time));
        }

        tv_orderNum.setText("订单编号：" + appointmentBean.getId());
        // Converts the server timestamp pattern to the shorter display pattern before adding the
        // "order created" suffix.
        tv_makeOrderTime.setText(PublicUtil.chengaDateStyle(appointmentBean.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm") + "生成该订单");

        if (orderDetail != null) {

            ImageLoader.getInstance().displayImage(orderDetail.getService_avatar(), img_serviceImg, MyApplication.getOptions());
            // 预约云诊所
            tv_clinicName.setText(Html.fromHtml(String.format(strHtml, "云诊所：", orderDetail.getClinic().getName())));
            // 预约地址
            tv_address.setText(Html.fromHtml(String.format(strHtml, "预约地址：", orderDetail.getCompleteAddress())));

            // 医生信息
            if ("2".equals(MyApplication.getInstance().loginType)) {

                tv_doctorInfo.setVisibility(View.GONE);
            } else {
                if (orderDetail.getDoctor() != null) {
                    String docName = orderDetail.getDoctor().getRealname();
                    // Names longer than five characters are cut to their first five plus "...", so
                    // a seven-character name loses its last two. Two tab characters separate the
                    // name from the mobile number.
                    tv_doctorInfo.setText(Html.fromHtml(String.format(strDocInfoHtml, "医　　生：", docName.length() > 5 ? (docName.substring(0, 5) + "...") : docName, "\t\t" + orderDetail.getDoctor().getMobile())));
                } else {
                    tv_doctorInfo.setVisibility(View.GONE);
                }
            }
            // 预约时间
            tv_time.setText(Html.fromHtml(String.format(strHtml, "预约时间：",
                    PublicUtil.chengaDateStyle(orderDetail.getStart_time(),
                            "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm") +
                            "~" + PublicUtil.chengaDateStyle(orderDetail.getEnd_time(),
                            "yyyy-MM-dd HH:mm:ss", "HH:mm"))));
            // 下单人
            if (orderUserBean != null) {
                // Uses the doctor image options for the ordering user's avatar too. Both fields
                // are skipped when the order carries no user.
                ImageLoader.getInstance().displayImage(orderUserBean.getAvatar(), img_userHead, MyApplication.getDocImgOption());
                tv_userName.setText(orderUserBean.getRealname());
            }
        }
    }

    /**
     * 将秒数格式化为 HH:mm:ss
     */
    public String getTimeStr(long time) {
        // Splits a count of seconds. For example, 3725 gives second 5, min 2 and hour 1, so the
        // result is "01:02:05". Hours are not capped at 24, and 100 hours or more print three
        // digits.
        int second = (int) (time % 60);
        int min = (int) (time / 60) % 60;
        int hour = (int) time / 60 / 60;

        total_hour = hour < 10 ? "0" + hour : "" + hour;
        total_min = min < 10 ? "0" + min : "" + min;
        total_second = second < 10 ? "0" + second : "" + second;

        // Each ternary mixes a String and an int, but string concatenation turns both branches
        // into text, so each part is padded to at least two digits.
        return (hour < 10 ? "0" + hour : hour)
                + ":"
                + (min < 10 ? "0" + min : min)
                + ":"
                + (second < 10 ? "0" + second : second);
    }

    /**
     * Fills the patient name, sex and age, plus height, weight and blood type when present. With a
     * null patient nothing in the header changes.
     */
    public void showPatientsInfo(Patient patient) {

        if (patient != null) {

            TextView view = (TextView) layout_head.findViewById(R.id.tv_patientPhone);
            TextView tv_height = (TextView) layout_head.findViewById(R.id.tv_height);
            TextView tv_weight = (TextView) layout_head.findViewById(R.id.tv_weight);
            TextView tv_blood = (TextView) layout_head.findViewById(R.id.tv_blood);

            TextView textView = (TextView) layout_head.findViewById(R.id.tv_patientName);
            textView.setText(patient.getRealname());

            TextView textView1 = (TextView) layout_head.findViewById(R.id.tv_patientSex);
            // A sex value of 0 shows one label, and any other value shows the other.
            textView1.setText(patient.getSex() == 0 ? "女" : "男");

            // Age is read from the first order item's appointment patient, not from the parameter.
            // The empty-string prefix turns the number into text for setText.
            tv_patient_birthDay.setText("" + appointmentBean.getOrder_item().get(0).getAppointment().getPatient().getAge());

            // Height, weight and blood rows appear only for positive or non-empty values.
            // Otherwise they are set to GONE, so rows from an earlier render disappear on refresh.
            if (patient.getHeight() > 0.0d) {
                tv_height.setText(Html.fromHtml(String.format(strHtml, "身高：", patient.getHeight() + "cm")));
                tv_height.setVisibility(View.VISIBLE);
            } else {
                tv_height.setVisibility(View.GONE);
            }
            if (patient.getWeight() > 0) {
                tv_weight.setText(Html.fromHtml(String.format(strHtml, "体重：", patient.getWeight() + "kg")));
                tv_weight.setVisibility(View.VISIBLE);
            } else {
                tv_weight.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(patient.getBlood())) {
                tv_blood.setText(Html.fromHtml(String.format(strHtml, "血型：", patient.getBlood())));
                tv_blood.setVisibility(View.VISIBLE);
            } else {
                tv_blood.setVisibility(View.GONE);
            }
        }
    }

    public void showOrderMessages() {

        if (appointmentBean != null) {
            // The same list instance is cleared and refilled, not replaced. setAdapter then either
            // notifies the existing adapter or builds a new one over this list.
            list.clear();

            if (appointmentBean.getCommon_message() != null) {
                list.addAll(appointmentBean.getCommon_message());
            }

            setAdapter();
        }
    }

    public void showDoctorAdvices() {

        // Reads the first item's advice without a null check. Either branch below sets the
        // visibility of the add button, the no-advice label and the advice text.
        AudioAdviceBean audioAdviceBean = appointmentBean.getOrder_item().get(0).getAppointment().getAdvice();
        // With advice text, the text shows and the add button and action area are hidden. Without
        // it, the no-advice label and add button appear, and the action area shows unless the
        // status is 4, 10 or 18.
        if (!TextUtils.isEmpty(audioAdviceBean.getDoctor_advice())) {
            layout_head.findViewById(R.id.btv_no_doctor_advices).setVisibility(View.GONE);
            tv_doctor_advices.setText(audioAdviceBean.getDoctor_advice());
            tv_doctor_advices.setVisibility(View.VISIBLE);
            btn_add_advice.setVisibility(View.GONE);
            layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
        } else {
            layout_head.findViewById(R.id.btv_no_doctor_advices).setVisibility(View.VISIBLE);
            btn_add_advice.setVisibility(View.VISIBLE);
            if (appointmentBean.getOrder_item().get(0).getStatus() == 10 ||
                    appointmentBean.getOrder_item().get(0).getStatus() == 4 ||
                    appointmentBean.getOrder_item().get(0).getStatus() == 18) {
                layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
            } else {
                layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.VISIBLE);
            }

            tv_doctor_advices.setVisibility(View.GONE);
        }
    }

    public void showDoctorDrugAdvices() {
        AudioAdviceBean audioAdviceBean = appointmentBean.getOrder_item().get(0).getAppointment().getAdvice();
        // Rows from the previous render are removed first, so a refresh does not duplicate the
        // prescription list.
        layout_doctor_advices.removeAllViews();
        // An empty prescription list shows the no-prescription label and adds no rows.
        if (audioAdviceBean.getDoctor_prescription().isEmpty()) {
            layout_head.findViewById(R.id.btv_no_apponitment).setVisibility(View.VISIBLE);
        } else {
            layout_head.findViewById(R.id.btv_no_apponitment).setVisibility(View.GONE);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // One inflated row per prescription entry, showing the name and a count label. For
            // example, number 2 gives "x2".
            for (int i = 0; i < audioAdviceBean.getDoctor_prescription().size(); i++) {
                RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.item_doctor_drug_advice, null);
                TextView tv_doctor_advice = (TextView) layout.findViewById(R.id.tv_doctor_drug_advice);
                TextView tv_numbers = (TextView) layout.findViewById(R.id.tv_numbers);
                layout_doctor_advices.addView(layout);
                tv_doctor_advice.setText(audioAdviceBean.getDoctor_prescription().get(i).getName());
                tv_numbers.setText("x" + audioAdviceBean.getDoctor_prescription().get(i).getNumber());

            }
        }
    }


    /**
     * Shared by the thumbnails from showImage. The default tag holds the whole URL list and the
     * R.id.position tag holds the index, and both are sent to ImagesActivity.
     */
    private View.OnClickListener ImageOnClick = new View.OnClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            try {
                // Views without a list tag are ignored. A failing cast or a missing position tag
                // throws inside the try and is only printed.
                if (v.getTag() != null) {
                    int position = (Integer) v.getTag(R.id.position);
                    Intent intent = new Intent(OrderAudioDetailActivity.this, ImagesActivity.class);
                    intent.putExtra("list", (Serializable) v.getTag());
                    intent.putExtra("selectPosition", position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.animation_no);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The URL index is the child index across all children, so a non-image child shifts which URL
     * each ImageView gets. For example, with four ImageViews and two URLs, the first two load and
     * become imgWidth squares, and the last two are cleared and lose their click listener.
     */
    public void showImage(List<String> list, LinearLayout layout_images) {
        // A null or empty list hides the whole container, and its children are left untouched.
        if (list != null && !list.isEmpty()) {
            layout_images.setVisibility(View.VISIBLE);
            for (int i = 0; i < layout_images.getChildCount(); i++) {
                if (layout_images.getChildAt(i) instanceof ImageView) {
                    ImageView imageView = (ImageView) layout_images.getChildAt(i);
                    imageView.setTag(list);
                    imageView.setTag(R.id.position, i);
                    imageView.setOnClickListener(ImageOnClick);
                    if (i < list.size()) {
                        ImageLoader.getInstance().displayImage(list.get(i), imageView,
                                MyApplication.getOptions());
                        imageView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.width = imgWidth;
                        layoutParams.height = imgWidth;
                    } else {
                        imageView.setImageBitmap(null);
                        imageView.setOnClickListener(null);
                    }
                }
            }
        } else {
            layout_images.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_replyMsg.setOnClickListener(this);
        img_callPhone.setOnClickListener(this);
        // The list reports pull-to-refresh to onRefresh, which re-requests the current order.
        listView.setOnRefreshListener(this);
        btn_add_advice.setOnClickListener(this);
    }

    /**
     * 订单详情返回参数
     */
    public void onEventMainThread(AppointmentBean appointmentBean) {
        this.appointmentBean = appointmentBean;
        showInfo();
    }

    /**
     * 对订单进行操作后返回的消息
     *
     * @param op
     */
    public void onEventMainThread(Integer op) {
        // Only code 130 triggers a reload. If no order has loaded yet, it only ends the refresh
        // animation.
        if (op == 130) {

            if (appointmentBean != null) {

                getOrderDetail(appointmentBean.getId());
            } else {
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * 设置订单消息列表
     */
    public void setAdapter() {

        // An existing adapter is notified only while the list's current adapter is an
        // OrderMsgAdapter. In every other case a new OrderMsgAdapter is created over list.
        if (list != null && !list.isEmpty()) {
            if (adapter != null && listView.getRefreshableView().getAdapter() instanceof OrderMsgAdapter) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new OrderMsgAdapter(list, OrderAudioDetailActivity.this);
                listView.setAdapter(adapter);
            }
        } else {
            // With no messages, a NoMsgAdapter shows a placeholder text, and the state extra is
            // passed along to it.
            listView.setAdapter(new NoMsgAdapter(OrderAudioDetailActivity.this, "订单列表为空！", state));
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Re-requests by the loaded order's id, and getOrderDetail's onRequestFinish ends the
        // animation. Without a loaded order the animation ends at once.
        if (appointmentBean != null) {
            getOrderDetail(appointmentBean.getId());
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_replyMsg:
                //回复消息
                Intent intent = new Intent(this, ReplyMsgActivity.class);
                // The reply screen receives the whole appointment plus the REPLYMSG type constant.
                intent.putExtra("appointmentBean", appointmentBean);
                intent.putExtra("type", ReplyMsgActivity.REPLYMSG);
                startActivity(intent);
                break;

            case R.id.ib_back:
                finish();
                break;
            case R.id.img_callPhone:
                //联系
                if (orderUserBean != null) {

                    // The prompt contains the user's name and mobile number in quotes, and it
                    // cannot be dismissed by touching outside. The call starts only from the
                    // positive button.
                    IOSAlertDialog dialog = new IOSAlertDialog(this).builder().setPrompt_content_value("\n确定要拨打" + orderUserBean.getRealname() + "的手机\"" + orderUserBean.getMobile() + "\"吗？").setCancelable(false);
                    dialog.setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // ACTION_CALL dials at once without showing the dialer, and Android
                            // requires the CALL_PHONE permission for it.
                            Intent intent = new Intent(
                                    Intent.ACTION_CALL,
                                    Uri.parse("tel:" + orderUserBean.getMobile()));
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.btn_add_advice:
                // AddAdviceActivity receives the first item's request id and type, isFromOrder set
                // to 1, and the whole appointment.
                Intent addAdviceIntent = new Intent(this, AddAdviceActivity.class);
                addAdviceIntent.putExtra("request_id", appointmentBean.getOrder_item().get(0).getRequest_id());
                addAdviceIntent.putExtra("isFromOrder", 1);
                addAdviceIntent.putExtra("audioOrVideo", appointmentBean.getOrder_item().get(0).getType());
                addAdviceIntent.putExtra("appointmentBean", appointmentBean);
                startActivity(addAdviceIntent);
                break;
            default:
                break;
        }
    }

    public void showIosAlertDialog(int id) {
        // Statuses 8 and 16 load their own prompt strings. Any other status reuses whatever
        // dialogMsg holds.
        switch (appointmentBean.getOrder_item().get(0).getStatus()) {
            case 8:
                dialogMsg = getString(R.string.str_isCancelOrder);
                break;
            case 16:
                dialogMsg = getString(R.string.str_isApplyBackPay);
                break;
        }
        // The dialog and its listeners are built only once, on the first call.
        if (dialog == null) {
            dialog = new IOSAlertDialog(this).builder().setPrompt_content_value(dialogMsg)
                    .setCancelable(false);
            dialog.setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the id back from the dialog's data rather than capturing the
                    // parameter. The listener is created only on the first call, so it must pick
                    // up the id stored by the latest call.
                    int id = (Integer) dialog.getData();
                    operationOrder(id);
                }
            });
            dialog.setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        // Message and data are set on every call because the same dialog instance is shared across
        // calls.
        dialog.setPrompt_content_value(dialogMsg);
        dialog.setData(id);
        dialog.show();
    }


    /**
     * Shared callback for order operations. onRequestFinish dismisses the progress dialog. On
     * success it toasts, posts Integer 110 on EventBus and closes the screen, while a failure only
     * toasts and leaves the screen open.
     */
    ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
    }.getType()) {
        @Override
        public void onRequestFinish() {
            super.onRequestFinish();
            disMissDialog();
        }

        @Override
        public void onSuccess(Object obj) {
            ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
            EventBus.getDefault().post(110);
            finish();

        }

        @Override
        public void onRequestFail() {
            ToastUtils.showMessage(getString(R.string.str_doSomeThingFail), getApplicationContext());
        }

        @Override
        public void onFail(String status, String msg) {
            ToastUtils.showMessage(getString(R.string.str_doSomeThingFail), getApplicationContext());
        }
    };

    public void operationOrder(int btnId) {
        // The progress dialog is shown first. Only status 8 sends a request (doctorCancelOrder),
        // whose callback dismisses the dialog; every other status dismisses it straight away.
        showDialog();
        switch (appointmentBean.getOrder_item().get(0).getStatus()) {
            case 2:
            case 12:
            case 16:
                disMissDialog();
                break;
            //取消预约
            case 8:
                NetworkTask.getInstance().doctorCancelOrder(appointmentBean.getId(), responseCallback);
                break;
            default:
                disMissDialog();
                break;
        }
    }


    public void markReadMessage() {
        // A request is sent only when the order has unread messages. On success it posts Integer
        // 110 and 104; this activity reacts only to 130, so neither post triggers a reload here.
        // Failures are only logged.
        if (appointmentBean.getMessagecount() > 0) {
            NetworkTask.getInstance().markReadMessage(appointmentBean.getId(), new ResponseCallback<Object>(new TypeToken<JsonBean>() {
            }.getType()) {
                @Override
                public void onSuccess(Object obj) {

                    LogUtil.i("OrderDetail", "markReadMessage Success");
                    //数据请求成功
                    EventBus.getDefault().post(Integer.valueOf(110));
                    EventBus.getDefault().post(Integer.valueOf(104));
                }

                @Override
                public void onFail(String status, String msg) {
                    LogUtil.i("OrderDetail", "markReadMessage Fail " + status + " " + msg);
                }

                @Override
                public void onRequestFail() {
                    LogUtil.i("OrderDetail", "markReadMessage RequestFail");
                }
            });
        }
    }


    public void doLogin() {
        // Logs in with the account and password saved through SPUtil, using type 1 when loginType
        // is "2" and 2 otherwise. On success it stores the LoginBean and loads the order named by
        // the "order_id" extra, which is not the "id" extra getIntentData reads.
        NetworkTask.getInstance().login("2".equals(MyApplication.getInstance().loginType) ? 1 : 2, SPUtil.getString(getApplicationContext(), "account"), "password", SPUtil.getString(getApplicationContext(), "pwd"), new ResponseBack<LoginBean>(new TypeToken<LoginBean>() {
        }.getType()) {
            @Override
            public void onSuccess(LoginBean obj) {
                MyApplication.getInstance().loginBean = obj;
                getOrderDetail(getIntent().getStringExtra("order_id"));
            }

            @Override
            public void onRequestFail() {
                OrderAudioDetailActivity.this.disMissDialog();
                ToastUtils.showMessage("用户信息获取失败,请重新登录再试", OrderAudioDetailActivity.this.getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                // Both failure paths dismiss the progress dialog and show the same re-login
                // message.
                OrderAudioDetailActivity.this.disMissDialog();
                ToastUtils.showMessage("用户信息获取失败,请重新登录再试", OrderAudioDetailActivity.this.getApplicationContext());
            }
        });
    }

    public void getOrderDetail(String order_id) {
        // Requests one order with the current access token. onRequestFinish ends pull-to-refresh
        // and dismisses the progress dialog, so the success and failure handlers only render or
        // toast.
        NetworkTask.getInstance().getOrderDetail(MyApplication.getInstance().getAccessToken(), order_id, new ResponseCallback<AppointmentBean>(new TypeToken<JsonBean<AppointmentBean>>() {
        }.getType()) {
            @SuppressWarnings("unchecked")
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                listView.onRefreshComplete();
                disMissDialog();
            }

            @Override
            public void onSuccess(AppointmentBean obj) {
                // Stores the new order before showInfo, because every renderer reads the field
                // rather than a parameter.
                OrderAudioDetailActivity.this.appointmentBean = obj;
                showInfo();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                // Shows the server's message when one is given, and a generic load-failure text
                // otherwise.
                ToastUtils.showMessage(msg == null ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private DisplayImageOptions imgOptions;

    public DisplayImageOptions getServiceDesImgOption() {

        // Built once and then reused. The same placeholder drawable is shown while loading, for an
        // empty URI and on failure, and images are cached on disk but not in memory.
        if (imgOptions == null) {
            imgOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.services_default_figure)
                    .showImageForEmptyUri(R.drawable.services_default_figure)
                    .showImageOnFail(R.drawable.services_default_figure)
                    .considerExifParams(true).cacheInMemory(false).cacheOnDisc(true)
                    .build();
        }
        return imgOptions;
    }

    /**
     * Backing list of order messages. showOrderMessages clears and refills it, and setAdapter
     * passes it to OrderMsgAdapter.
     */
    private List<OrderMessage> list = new ArrayList<OrderMessage>();
    private TextView tv_pl_doctor;
    private TextView tv_pl_service;
    private int maxNum = 4;
    /**
     * Set in onCreate before any image can be shown, and 0 until then.
     */
    private int imgWidth = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When MyApplication.list has no entries, AppStart is launched as this activity goes away.
        if (MyApplication.list.size() < 1) {
            startActivity(new Intent(this, AppStart.class));
        }
        // Matches the register call in onCreate, so no EventBus events reach the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }


}
