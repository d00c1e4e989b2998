/*
 * Shows a referral order screen in one of two modes, chosen by the "type" extra. In the referral
 * mode it fetches the order details by id, logging in again first when no login is held, and fills
 * the member, patient, symptom, doctor and status sections from the response. In the service mode
 * it shows the member and doctor passed in the intent and lets the user submit a new referral. A
 * successful submission sends the new order id through MyHandler into the same detail loader. The
 * one httpRequest slot is shared by both network calls, and the isOrderSuccess flag is returned to
 * the caller when the back button is pressed.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.json.bean.OrderItemBean;
import com.meldenor.app2.json.bean.Patient;
import com.meldenor.app2.json.bean.ReferralDoctorBean;
import com.meldenor.app2.json.bean.ReferralOrderDetailsBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.widget.ExpandableTextView;
import com.meldenor.app2.widget.FTextView;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshScrollView;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

public class CommonlyusedOrderDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private ImageButton ib_back;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private LinearLayout layout_appointment;
    private LinearLayout layout_appointment_symptoms;
    private LinearLayout layout_referraloperation;
    private RelativeLayout layout_referralAgreement;


    private RelativeLayout layout_doctorInfo_prompt;
    private RelativeLayout layout_doctorsynopsis;
    private RelativeLayout layout_appointment_prompt;
    private RelativeLayout layout_appointmentsymptoms_prompt;
    private RelativeLayout layout_SubmitReferralOrder;
    private TextView tv_prompt;
    private CheckBox cb_right;

    private OrderBean orderBean;

    private CircleImageView img_doctorHead;
    private CircleImageView img_associatorHead;
    private TextView tv_doctorname, tv_professional, tv_address, tv_course, tv_associator_name, tv_phone;
    private TextView tv_appointmentsymptoms_description;
    private FTextView tv_identification_state, tv_practicecertificate_state, tv_State;
    private ExpandableTextView expand_text_ly, //擅长领域
            expand_text_jl, //工作经历
            expand_text_cg_js;//科研成果/获奖介绍


    private View line_ly, line_jl, line_cg_js;

    private TextView tv_patientId, tv_patientBirthDay, tv_patientPhone, tv_height, tv_weight, tv_blood;
    private TextView tv_patientName, tv_patientSex;
    private LinearLayout layout_doctorInfo;

    private LinearLayout layout_appointmentInfo;
    private RelativeLayout layout_IncomeExplain;
    private TextView tv_SubmitReferral_state;
    /**
     * Two-part HTML pattern for patient fields: the first argument is the label and the second is
     * the value, each in its own font colour, and the result is rendered through Html.fromHtml.
     */
    private String strHtml = "<font color='#89C997'>%1$s</font><font color='#707070'>%2$s</font>";

    /**
     * Holds the order created by getCreateReferral; it stays null until a submission succeeds, and
     * objectTransformation picks its prompt text by checking it.
     */
    private OrderBean bean;
    /**
     * The latest detail response; showPatientsInfo reads the patient from it, so it must be
     * assigned before that method runs.
     */
    private ReferralOrderDetailsBean referralOrderDetailsBean;
    /**
     * Same label/value layout as strHtml but with a different label colour; only the ID-number row
     * uses it.
     */
    private String patientInfoHtml = "<font color='#1B1B1B'>%1$s</font><font color='#707070'>%2$s</font>";
    // 判断是否已生成预约订单
    private boolean isOrderSuccess = false;
    private ReferralDoctorBean referralDoctorBean;
    private ServiceBean serviceBean;
    private VermicelliBean vermicelliBean;
    /**
     * Preferred over referralDoctorBean's id when a referral is submitted; a null or empty extra
     * falls back to that bean.
     */
    private String target_doctor_id="";//转诊医生Id
    private LinearLayout layout_appointmentsymptoms_description;
    private Intent intent;
    public static final int SERVICEORDER = 1;
    public static final int REFERRALORDER = 0;//转诊订单
    /**
     * Defaults to REFERRALORDER when the intent carries no "type" extra.
     */
    private int type;//订单类型
    private String title;
    private MyHandler handler;
    /**
     * Side length in pixels of each square symptom thumbnail, computed once in onCreate and
     * applied in showImage.
     */
    private int imgWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_commonlyused_orderdetail);

        // Divides the screen width, less a 50-dip margin, into four equal slots. For example, with
        // a 1080-pixel screen and a margin of 150 pixels, each slot is (1080-150)/4 = 232 pixels.
        imgWidth = (getResources().getDisplayMetrics().widthPixels - PublicUtil.dip2px(getApplicationContext(), 50)) / 4;
        // Created on the UI thread, so the messages posted from the submission callback are
        // handled on the UI thread.
        handler = new MyHandler();
        // Views must be bound before initView, because getIntentData writes to the title, layouts
        // and scroll view straight away.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layout_appointment = (LinearLayout) findViewById(R.id.layout_appointment);
        layout_appointment_symptoms = (LinearLayout) findViewById(R.id.layout_appointment_symptoms);

        layout_referraloperation = (LinearLayout) findViewById(R.id.layout_referraloperation);
        layout_doctorInfo = (LinearLayout) findViewById(R.id.layout_doctorInfo);
        layout_appointmentInfo = (LinearLayout) findViewById(R.id.layout_appointmentInfo);
        layout_appointmentsymptoms_description = (LinearLayout) findViewById(R.id.layout_appointmentsymptoms_description);

        layout_referralAgreement = (RelativeLayout) findViewById(R.id.layout_referralAgreement);
        layout_doctorInfo_prompt = (RelativeLayout) findViewById(R.id.layout_doctorInfo_prompt);
        layout_doctorsynopsis = (RelativeLayout) findViewById(R.id.layout_doctorsynopsis);
        layout_appointment_prompt = (RelativeLayout) findViewById(R.id.layout_appointment_prompt);
        layout_appointmentsymptoms_prompt = (RelativeLayout) findViewById(R.id.layout_appointmentsymptoms_prompt);

        cb_right = (CheckBox) findViewById(R.id.cb_right);
        layout_SubmitReferralOrder = (RelativeLayout) findViewById(R.id.layout_SubmitReferralOrder);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        layout_IncomeExplain = (RelativeLayout) findViewById(R.id.layout_IncomeExplain);


        img_doctorHead = (CircleImageView) findViewById(R.id.img_doctorHead);
        img_associatorHead = (CircleImageView) findViewById(R.id.img_associatorHead);
        tv_doctorname = (TextView) findViewById(R.id.tv_doctorname);
        tv_professional = (TextView) findViewById(R.id.tv_professional);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_course = (TextView) findViewById(R.id.tv_course);
        tv_associator_name = (TextView) findViewById(R.id.tv_associator_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);

        tv_appointmentsymptoms_description = (TextView) findViewById(R.id.tv_appointmentsymptoms_description);

        //医生认证、医生执业证认证
        tv_identification_state = (FTextView) findViewById(R.id.tv_identification_state);
        tv_practicecertificate_state = (FTextView) findViewById(R.id.tv_practicecertificate_state);
        tv_State = (FTextView) findViewById(R.id.tv_State);//实名认证
        expand_text_ly = (ExpandableTextView) findViewById(R.id.expand_text_ly);
        expand_text_jl = (ExpandableTextView) findViewById(R.id.expand_text_jl);
        expand_text_cg_js = (ExpandableTextView) findViewById(R.id.expand_text_cg_js);

        line_ly = findViewById(R.id.line_ly);
        line_jl = findViewById(R.id.line_jl);
        line_cg_js = findViewById(R.id.line_cg_js);

        tv_patientId = (TextView) findViewById(R.id.tv_patientId);
        tv_patientBirthDay = (TextView) findViewById(R.id.tv_patientBirthDay);
        tv_patientPhone = (TextView) findViewById(R.id.tv_patientPhone);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_blood = (TextView) findViewById(R.id.tv_blood);
        tv_patientName = (TextView) findViewById(R.id.tv_patientName);
        tv_patientSex = (TextView) findViewById(R.id.tv_patientSex);
        tv_SubmitReferral_state = (TextView) findViewById(R.id.tv_SubmitReferral_state);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
    }


    @Override
    protected void initView() {
        getIntentData();
    }

    public void getIntentData() {

        if (getIntent() != null) {

            // A missing extra yields REFERRALORDER (0), so callers that pass only "orderBean" get
            // the detail-loading mode.
            type = getIntent().getIntExtra("type", REFERRALORDER);
            title = getIntent().getStringExtra("title");
            target_doctor_id = getIntent().getStringExtra("target_doctor_id");
        }
        // An empty or missing "title" extra falls back to the default referral-order title string.
        if (!StringUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText(getString(R.string.str_referralOrder));
        }

        switch (type) {
            case REFERRALORDER:
                //转诊订单
                pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                layout_appointment.setVisibility(View.VISIBLE);
                layout_appointment_symptoms.setVisibility(View.VISIBLE);
                layout_referraloperation.setVisibility(View.GONE);
                orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
                // Without an order there is no id to fetch, so only a toast is shown and the
                // sections keep their layout defaults.
                if (orderBean == null) {
                    ToastUtils.showMessage("数据加载失败", getApplicationContext());
                } else {
                    // With no login held, doLogin re-authenticates and then loads the details
                    // itself; no progress dialog is opened on that path.
                    if (MyApplication.getInstance().loginBean == null) {
                        doLogin();
                    } else {
                        showDialog();
                        getOrderDetail(orderBean.getId());
                    }
                }
                break;
            case SERVICEORDER:
                // Refresh is disabled here because orderBean, which the refresh handler reads, is
                // not set in this mode.
                pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                layout_appointment.setVisibility(View.GONE);
                layout_appointment_symptoms.setVisibility(View.GONE);

                vermicelliBean = (VermicelliBean) getIntent().getSerializableExtra("vermicelliBean");
                referralDoctorBean = (ReferralDoctorBean) getIntent().getSerializableExtra
                        ("referralDoctorBean");
                serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");

                // Fills the member and doctor sections straight from the intent beans, with no
                // network call; either bean may be null, and its section is then skipped.
                objectTransformation(vermicelliBean, referralDoctorBean);

                break;
        }
    }


    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        layout_referralAgreement.setOnClickListener(this);
        layout_IncomeExplain.setOnClickListener(this);

        layout_SubmitReferralOrder.setOnClickListener(this);
        pullToRefreshScrollView.setOnRefreshListener(this);
        cb_right.setOnCheckedChangeListener(new MyCheckBoxChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The result is set only when a referral was created on this screen, so the caller
                // receives code 97 with isOrderSuccess=true; otherwise the screen closes with no
                // result set.
                if (isOrderSuccess) {
                    intent = new Intent(this, ReferralSelectExpertActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isOrderSuccess", isOrderSuccess);
                    intent.putExtras(bundle);
                    setResult(97, intent);// 返回原页面
                }
                finish();
                break;
            case R.id.layout_IncomeExplain:
                // Opens the income help page in the shared web view screen; the title and the
                // address travel as extras.
                intent = new Intent(this, PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_IncomeExplain));
                intent.putExtra("url", "http://app.clinic.example/help/referral-income");
                startActivity(intent);
                break;
            case R.id.layout_referralAgreement:
                intent = new Intent(this, PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_referralAgreement));
                intent.putExtra("url", "http://app.clinic.example/help/referral-statement");
                startActivity(intent);
                break;

            case R.id.layout_SubmitReferralOrder:
                // Submits using serviceBean and vermicelliBean, which only the SERVICEORDER path
                // fills from the intent.
                getCreateReferral();//提交转诊订单
                break;
        }
    }

    /**
     * Logs in again with the account and password saved in SPUtil, then loads the order details. A
     * loginType of "2" maps to the first login argument 1, and any other value, null included,
     * maps to 2.
     */
    public void doLogin() {
        NetworkTask.getInstance().login(
                "2".equals(MyApplication.getInstance().loginType) ? 1 : 2, SPUtil.getString(
                        getApplicationContext(), "account"), "password", SPUtil.getString(
                        getApplicationContext(), "pwd"), new ResponseBack<LoginBean>(
                        new TypeToken<LoginBean>() {}.getType()) {
                    @Override
                    public void onSuccess(LoginBean obj) {
                        // The login is stored globally before the detail request, so later screens
                        // see a logged-in state.
                        MyApplication.getInstance().loginBean = obj;
                        // Reads orderBean, so this path is valid only from the REFERRALORDER
                        // branch, where orderBean was checked to be non-null.
                        getOrderDetail(orderBean.getId());
                    }

                    @Override
                    public void onRequestFail() {
                        // Both failure callbacks close the dialog and show the same message; the
                        // details are not requested.
                        disMissDialog();
                        ToastUtils.showMessage("用户信息获取失败,请重新登录再试", getApplicationContext());
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        disMissDialog();
                        ToastUtils.showMessage("用户信息获取失败,请重新登录再试", getApplicationContext());
                    }
                });
    }

    /**
     * 获取转诊订单详情
     *
     * @param order_id
     */
    public void getOrderDetail(String order_id) {

        // A network type of 0 takes the else branch, which shows the no-network message; any other
        // value sends the request.
        if (TUtils.getNetType(this) != 0) {

            // Cancelling any request still in flight keeps a single request in httpRequest, so a
            // late response from a refresh or a submission cannot overwrite this one.
            if (httpRequest != null) {
                httpRequest.cancel();
            }

            httpRequest = NetworkTask.getInstance().getReferralDetails(order_id, new ResponseCallback<ReferralOrderDetailsBean>(
                    new TypeToken<JsonBean<ReferralOrderDetailsBean>>() {}.getType()) {

                // Runs after success or failure, so the dialog and the pull-refresh spinner are
                // always cleared once the request ends.
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    disMissDialog();
                    pullToRefreshScrollView.onRefreshComplete();
                }

                @Override
                public void onFail(String status, String msg) {
                    // The server's message is preferred, and the generic load-failure text is used
                    // when it is empty.
                    ToastUtils.showMessage(StringUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
                }

                @Override
                public void onSuccess(ReferralOrderDetailsBean obj) {

                    referralOrderDetailsBean = obj;
                    if (referralOrderDetailsBean != null) {
                        // The response supplies the prompt banner text for the current status.
                        tv_prompt.setText(referralOrderDetailsBean.getTitleByStatus());

                        showUserInfo(referralOrderDetailsBean.getUser());

                        showPatientsInfo();

                        // Only the first order item is read for both the doctor and the status, so
                        // the response is expected to carry at least one item.
                        showDoctorInfo(referralOrderDetailsBean.getOrder_item().get(0).getReferral().getDoctor());
                        setReferralOrderState(referralOrderDetailsBean.getOrder_item().get(0));
                    }
                }
            });

        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());

            pullToRefreshScrollView.onRefreshComplete();
            disMissDialog();
        }
    }

    /**
     * 设置用户信息
     *
     * @param user
     */
    private void showUserInfo(MemberBean user) {
        // A null member leaves the whole member section as it already is.
        if (user != null) {

            ImageLoader.getInstance().displayImage(user.getAvatar(), img_associatorHead,
                    MyApplication.getDocImgOption());
            // The border is added only when an avatar URL exists, so the placeholder image from
            // the display options is drawn without a frame.
            if (!StringUtils.isEmpty(user.getAvatar())) {
                img_associatorHead.setBorderColor(res.getColor(R.color.color_header_border));
                img_associatorHead.setBorderWidth(2);
            }
            tv_associator_name.setText(user.getRealname());//--姓名
            // A verified value of exactly 1 shows the verified badge in green; every other value
            // shows the unverified badge.
            if (user.getVerified() == 1) {
                tv_State.setText("实名认证");
                tv_State.setButtonColor(getResources().getColor(R.color.green));
            } else {
                tv_State.setText("未实名认证");
                tv_State.setButtonColor(getResources().getColor(R.color.inprogress_color));
            }
            tv_phone.setText(user.getMobile());
        }

    }

    /**
     * 设置患者信息
     */
    public void showPatientsInfo() {

        // Assumes referralOrderDetailsBean and its first item's referral are non-null; only the
        // patient itself is null-checked below.
        Patient patient = referralOrderDetailsBean.getOrder_item().get(0).getReferral().getPatient();

        if (patient != null) {
            layout_appointmentInfo.setVisibility(View.VISIBLE);
            layout_appointment_prompt.setVisibility(View.GONE);

            tv_patientName.setText(Html.fromHtml(String.format(strHtml, "姓名：",
                    patient.getRealname())));
            tv_patientSex.setText(Html.fromHtml(String.format(strHtml, "性别：",
                    patient.getSex() == 0 ? "女" : "男")));
            // Height, weight, blood type and mobile rows are hidden when the value is missing (a
            // number ≤ 0 or an empty string), so no blank label is left behind.
            if (patient.getHeight() > 0) {

                tv_height.setText(Html.fromHtml(String.format(strHtml, "身高：",
                        patient.getHeight() + "cm")));
                tv_height.setVisibility(View.VISIBLE);
            } else {
                tv_height.setVisibility(View.GONE);
            }

            if (patient.getWeight() > 0) {

                tv_weight.setText(Html.fromHtml(String.format(strHtml, "体重：",
                        patient.getWeight() + "kg")));

                tv_weight.setVisibility(View.VISIBLE);
            } else {
                tv_weight.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(patient.getBlood())) {
                tv_blood.setText(Html.fromHtml(String.format(strHtml, "血型：",
                        patient.getBlood())));
                tv_blood.setVisibility(View.VISIBLE);
            } else {
                tv_blood.setVisibility(View.GONE);
            }

            tv_patientBirthDay.setText(Html.fromHtml(String.format(strHtml, "生日：",
                    PublicUtil.chengaDateStyle(patient.getBirthday(), "yyyy-MM-dd", "yyyy/MM/dd"))));

            // The ID-number row ends up hidden in both branches.
            if (StringUtils.isEmpty(patient.getId_number())) {
                tv_patientId.setText(Html.fromHtml(String.format(patientInfoHtml, "身份证号：",
                        patient.getId_number())));
                tv_patientId.setVisibility(View.GONE);
            } else {
                tv_patientId.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(patient.getMobile())) {
                tv_patientPhone.setText(Html.fromHtml(String.format(strHtml, "手机号：",
                        patient.getMobile())));
                tv_patientPhone.setVisibility(View.VISIBLE);
            } else {
                tv_patientPhone.setVisibility(View.GONE);
            }
        }

        // Called even when patient is null; showSymptomDes then shows the symptom prompt in place
        // of the description.
        showSymptomDes(patient);
    }

    /**
     * 设置病症描述,不满足显示条件时显示提示
     */
    public void showSymptomDes(Patient patient) {
        // The description and its pictures are shown when either is present. Otherwise the
        // symptom prompt replaces them.
        if (patient != null && patient.getSymptom() != null
                && (!StringUtils.isEmpty(patient.getSymptom().getDescriptions())
                || patient.getSymptom().getImg_hrefsList() != null)) {
            layout_appointmentsymptoms_prompt.setVisibility(View.GONE);
            layout_appointmentsymptoms_description.setVisibility(View.VISIBLE);
            tv_appointmentsymptoms_description.setVisibility(View.VISIBLE);
            // The text is set even when only images exist, in which case the description may be
            // empty.
            tv_appointmentsymptoms_description.setText(patient.getSymptom().getDescriptions());

            showImage(patient.getSymptom().getImg_hrefsList(),layout_appointmentsymptoms_description);
        } else {
            layout_appointmentsymptoms_prompt.setVisibility(View.VISIBLE);
            layout_appointmentsymptoms_description.setVisibility(View.GONE);
            tv_appointmentsymptoms_description.setVisibility(View.GONE);
        }
    }

    /**
     * 显示图片
     *
     * @param list
     */
    public void showImage(List<String> list,LinearLayout layout_images) {

            // With no images the whole container is hidden, including the description TextView if
            // it sits inside it.
            if (list != null && !list.isEmpty()) {
                layout_images.setVisibility(View.VISIBLE);
                // Only ImageView children are filled, but the position tag is the child index, so
                // any non-image child placed before an image shifts that image's index into the
                // list.
                for (int i = 0; i < layout_images.getChildCount(); i++) {
                    if (layout_images.getChildAt(i) instanceof ImageView) {
                        ImageView imageView = (ImageView) layout_images.getChildAt(i);
                        // Each thumbnail carries the whole URL list and its own index, which
                        // ImageOnClick reads back to open the gallery at the tapped picture.
                        imageView.setTag(list);
                        imageView.setTag(R.id.position, i);
                        imageView.setOnClickListener(ImageOnClick);
                        // Children beyond the list length are cleared and made unclickable. For
                        // example, with two URLs and four image children, children 0 and 1 load
                        // and children 2 and 3 are blanked.
                        if (i < list.size()) {

                            ImageLoader.getInstance().displayImage(list.get(i), imageView, MyApplication.getDisplayOptions());
                            imageView.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
                                    .getLayoutParams();
                            // Makes the thumbnail square with the side computed in onCreate, so
                            // four fit across the screen width minus the margin.
                            params.width = imgWidth;
                            params.height = imgWidth;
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

    /**
     * 设置医生信息
     */
    public void showDoctorInfo(DoctorBean doctorBean) {
        // A null doctor leaves the doctor section and its prompt as they were.
        if (doctorBean != null) {
            layout_doctorsynopsis.setVisibility(View.VISIBLE);
            layout_doctorInfo_prompt.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), img_doctorHead, MyApplication.getDocImgOption());

            if (!StringUtils.isEmpty(doctorBean.getAvatar())) {
                img_doctorHead.setBorderColor(res.getColor(R.color.color_header_border));
                img_doctorHead.setBorderWidth(2);
            }
            tv_doctorname.setText(doctorBean.getRealname());//--姓名
            if (!StringUtils.isEmpty(doctorBean.getTitle())) {
                tv_professional.setText(doctorBean.getTitle());//设置职称
            } else {
                tv_professional.setText("职称" + getString(R.string.str_notSet));
            }

            // A publish value of 15 or 20 marks both the ID card and the practice certificate as
            // verified in green; any other value marks both as unverified.
            if (15 == doctorBean.getPublish() || 20 == doctorBean.getPublish()) {
                tv_identification_state.setText("身份证已认证");
                tv_practicecertificate_state.setText("医师执业证已认证");
                tv_identification_state.setButtonColor(getResources().getColor(R.color.green));
                tv_practicecertificate_state.setButtonColor(getResources().getColor(R.color.green));
            } else {
                tv_identification_state.setText("身份证未认证");
                tv_practicecertificate_state.setText("医师执业证未认证");
                tv_identification_state.setButtonColor(getResources().getColor(R.color.inprogress_color));
                tv_practicecertificate_state.setButtonColor(getResources().getColor(R.color.inprogress_color));
            }
            if (!StringUtils.isEmpty(doctorBean.getHospital())) {
                tv_address.setText(doctorBean.getHospital());//设置所属医疗机构
            } else {
                tv_address.setText("所属医疗机构" + getString(R.string.str_notSet));
            }

            // The treatment subject is shown only when both the project id and the project name
            // are non-empty; otherwise the "not set" text is used.
            if (!StringUtils.isEmpty(doctorBean.getProjectid()) && !StringUtils.isEmpty(doctorBean.getProjectname())) {
                tv_course.setText(doctorBean.getProjectname());//设置诊疗科目
            } else {
                tv_course.setText("诊疗科目" + getString(R.string.str_notSet));
            }

            // Each expandable block gets its label and its text, which may be empty.
            expand_text_ly.setText("擅长领域：", doctorBean.getSuperioritys());//专业领域
            expand_text_jl.setText("工作经历：", doctorBean.getDescriptions());
            expand_text_cg_js.setText("科研成果/获奖介绍：", doctorBean.getWinning());

            // The divider lines are only ever made visible here, never hidden, so a reload with an
            // empty field keeps a divider shown by an earlier load.
            if (!StringUtils.isEmpty(doctorBean.getSuperioritys())) {
                line_ly.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(doctorBean.getDescriptions())) {
                line_jl.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(doctorBean.getWinning())) {
                line_cg_js.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 设置预约订单状态
     *
     * @param itemBean
     */
    private void setReferralOrderState(OrderItemBean itemBean) {
        if (itemBean != null) {

            // Statuses 4, 0, 6 and 16 show the finished label in dark grey. Statuses 2, 8, 12 and
            // 14 show the waiting-for-member label in orange.
            if (itemBean.getStatus() == 4 || itemBean.getStatus() == 0
                    || itemBean.getStatus() == 6 || itemBean.getStatus() == 16) {
                tv_SubmitReferral_state.setText("已完结");
                tv_SubmitReferral_state.setTextColor(getResources().getColor(R.color.dark_gray));

            } else if (itemBean.getStatus() == 2 || itemBean.getStatus() == 8
                    || itemBean.getStatus() == 12 || itemBean.getStatus() == 14) {

                tv_SubmitReferral_state.setText("等待会员完善信息");
                tv_SubmitReferral_state.setTextColor(getResources().getColor(R.color.orange));
            }

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // Reloads using the order passed in the intent, not an order created on this screen.
        getOrderDetail(orderBean.getId());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-up loads nothing, so the refresh state is simply closed at once.
        pullToRefreshScrollView.onRefreshComplete();
    }

    /**
     * CheckBox选中状态的监听事件
     */
    class MyCheckBoxChangeListener implements CheckBox.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The submit row is made clickable only while the agreement box is checked.
            if (isChecked) {
                layout_SubmitReferralOrder.setClickable(true);
            } else {
                layout_SubmitReferralOrder.setClickable(false);
            }

        }
    }


    /**
     * 提交转诊订单
     */
    private void getCreateReferral() {

        // The dialog opens before the network check, so the no-network branch must close it again.
        showDialog();
        if (TUtils.getNetType(this) != 0) {

            if (httpRequest != null) {
                httpRequest.cancel();
            }
            // Ids are turned into strings by concatenation. The target doctor is the intent's
            // "target_doctor_id" when it is non-empty, and otherwise the passed-in doctor bean's
            // id.
            httpRequest = NetworkTask.getInstance().getCreateReferral(serviceBean.getId() + "",
                    vermicelliBean.getId() + "",!StringUtils.isEmpty(target_doctor_id)?target_doctor_id:referralDoctorBean.getId() + "", new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
                    }.getType()) {

                        @Override
                        public void onRequestFinish() {
                            // The dialog is closed here on every outcome; showing the details
                            // afterwards goes through the handler and a fresh request.
                            super.onRequestFinish();
                            disMissDialog();
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            ToastUtils.showMessage(StringUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
                        }

                        @Override
                        public void onSuccess(Object obj) {

                            // The result is read as text. For a string form such as
                            // {order_id=123}, the id is the text between the last '=' and the
                            // final character, which gives 123.
                            String str = "" + obj;
                            // Requires "order_id" at an index above 0; if it is not found, nothing
                            // changes and no success message appears.
                            if (str.indexOf("order_id") > 0) {
                                bean = new OrderBean();
                                bean.setId(str.substring(str.lastIndexOf("=") + 1, str.length() - 1));
                                // Switches the screen into its detail layout so the sections
                                // filled by the coming detail load are visible.
                                layout_appointment.setVisibility(View.VISIBLE);
                                layout_appointment_symptoms.setVisibility(View.VISIBLE);
                                layout_referraloperation.setVisibility(View.GONE);

                                ToastUtils.showMessage("操作成功", getApplicationContext());
                                // Recorded so that the back button reports the new order to the
                                // caller.
                                isOrderSuccess = true;
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("info", "show_order");
                                bundle.putString("order_id", bean.getId());
                                message.setData(bundle);
                                // The order id is passed by message, so getOrderDetail runs in a
                                // later handler pass; this happens after the current callback
                                // returns.
                                handler.sendMessage(message);
                            }
                        }
                    });

        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            disMissDialog();
        }
    }

    /**
     * 将传入的会员和医生数据转换成对应的Bean并显示
     *
     * @param vermicelliBean
     * @param referralDoctorBean
     */
    private void objectTransformation(VermicelliBean vermicelliBean, ReferralDoctorBean
            referralDoctorBean) {

        MemberBean memberbean = null;
        DoctorBean doctorBean = null;
        if (vermicelliBean != null) {
            memberbean = new MemberBean();

            memberbean.setId(vermicelliBean.getId());
            memberbean.setMobile(vermicelliBean.getMobile());
            memberbean.setAvatar(vermicelliBean.getAvatar());
            memberbean.setRealname(vermicelliBean.getRealname());
            memberbean.setVerified(vermicelliBean.getVerified());

            showUserInfo(memberbean);
        }

        if (referralDoctorBean != null) {
            doctorBean = new DoctorBean();

            doctorBean.setId(referralDoctorBean.getId());
            doctorBean.setAvatar(referralDoctorBean.getAvatar());
            doctorBean.setTitle(referralDoctorBean.getTitle());
            doctorBean.setRealname(referralDoctorBean.getRealname());
            doctorBean.setMobile(referralDoctorBean.getMobile());
            doctorBean.setHospital(referralDoctorBean.getHospital());
            doctorBean.setProjects(referralDoctorBean.getProjects());
            doctorBean.setPublish(referralDoctorBean.getPublish());
            doctorBean.setDescriptions(referralDoctorBean.getDescriptions());
            doctorBean.setSuperioritys(referralDoctorBean.getSuperioritys());
            doctorBean.setWinning(referralDoctorBean.getWinning());
            doctorBean.setProjectid(referralDoctorBean.getProjectid());
            doctorBean.setProjectname(referralDoctorBean.getProjectname());


            showDoctorInfo(doctorBean);
        }
        // When called from getIntentData, no submission has happened yet, so bean is null and the
        // default referral prompt string is shown.
        if (bean != null) {

            // Names the member and the doctor where their beans exist; a missing member name
            // becomes an empty string, and a missing doctor uses a fixed fallback phrase.
            String str = "您已将" + (memberbean != null ? memberbean.getRealname() : "")
                    + "的转诊申请提交给" + (doctorBean != null ? doctorBean.getRealname() : "提交给示例医疗平台")
                    + "，您可以在此查看转诊进程。";
            tv_prompt.setText(str);

        } else {
            tv_prompt.setText(getString(R.string.str_referral_top_prompts));
        }
    }


    /**
     * Handles only messages whose "info" is "show_order"; their "order_id" is handed to
     * getOrderDetail, and any other message is ignored.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if ("show_order".equals(data.getString("info"))) {
                getOrderDetail(data.getString("order_id"));
            }
        }
    }
    //图片的监听事件
    private View.OnClickListener ImageOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The URL list tag is set only by showImage, so a view without it is ignored.
                if (v.getTag() != null) {
                    // Throws if the position tag is missing; the catch below then logs the error
                    // and no gallery opens.
                    int position = (int) v.getTag(R.id.position);
                    Intent intent = new Intent(CommonlyusedOrderDetailActivity.this,
                            ImagesActivity.class);
                    // Sends the full URL list and the tapped index so the gallery opens at that
                    // picture.
                    intent.putExtra("list", (Serializable) v.getTag());
                    intent.putExtra("selectPosition", position);
                    startActivity(intent);

                    // The gallery slides up from the bottom while this screen stays still.
                    CommonlyusedOrderDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.animation_no);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

}
