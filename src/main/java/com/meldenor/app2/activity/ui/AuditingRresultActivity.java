/*
 * Shows the review status of a doctor profile, clinic or service passed in through the launching
 * Intent, and lets the user submit it for review or ask to change it. onCreate binds the views,
 * reads the access token and the Intent extras, and sets texts and visibility from the publish
 * status. The submit button first runs the checks for the current type, then opens a confirmation
 * dialog whose OK button calls RequestSubmission. That method works out the next status from the
 * current one and sends it with one of three update requests; on success each request posts an
 * EventBus event and closes the activity. The publish, type and bean fields are set once in
 * getIntentData and read by every later step.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class AuditingRresultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the "type" extra; they choose which bean extra is read, which checks run and which
     * update request is sent.
     */
    public static final int DOCTORACCOUNT = 0;          //设置-医生账户管理
    public static final int CLINICMANAGE = 1;            //设置-诊所保障
    public static final int EDITSERVICE = 2;             //服务-编辑服务
    private ImageButton ib_back;
    private TextView tv_title, tv_describe, tv_result, tv_prompt, tv_whytitle;
    private RelativeLayout layout_result;
    private FButton btn_submit;

    private int publish;                    // 未提交：0  正在审核：5  审核未通过：10  审核通过：15  申请修改：18  修改审核中：20
    /**
     * Holds one of the three constants above; when the extra is missing it defaults to
     * DOCTORACCOUNT.
     */
    private int type;
    private String title;
    private String resultDescription;
    private String access_token;
    private IOSAlertDialog alertDialog;
    private DoctorBean doctorBean;           //设置-医生账户管理
    private ClinicBean clinicBean;           //设置-诊所保障
    private ServiceBean serviceBean;         //服务-编辑服务
    /**
     * Text for the confirmation dialog, read from the "tipcontent" extra; it may be null.
     */
    private String tipcontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_auditing_result);
        // Views must be bound before initView, because getIntentData writes straight into them.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_whytitle = (TextView) findViewById(R.id.tv_whytitle);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_result = (TextView) findViewById(R.id.tv_result);
        layout_result = (RelativeLayout) findViewById(R.id.layout_result);
        btn_submit = (FButton) findViewById(R.id.btn_submit);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
    }

    @Override
    protected void initView() {
        // Dereferences loginBean on the application, so the user must be logged in before this
        // activity opens, otherwise this line throws.
        access_token = MyApplication.getInstance().loginBean.getAccess_token();
        getIntentData();
    }

    /**
     * Reads every extra once, then sets up the screen to match the status; later clicks rely on
     * the fields filled here.
     */
    public void getIntentData() {
        if (getIntent() != null) {
            publish = getIntent().getIntExtra("publish", 0);
            type = getIntent().getIntExtra("type", DOCTORACCOUNT);
            resultDescription = getIntent().getStringExtra("resultDescription");
            title = getIntent().getStringExtra("title");
            tipcontent = getIntent().getStringExtra("tipcontent");
            // Only the bean that matches type is read, so the other two bean fields stay null for
            // the life of the activity.
            switch (type) {
                case DOCTORACCOUNT:
                    doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
                    break;
                case CLINICMANAGE:
                    clinicBean = (ClinicBean) getIntent().getSerializableExtra("clinicBean");
                    break;
                case EDITSERVICE:
                    serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
                    break;
            }
        }
        // Falls back to the default submit-for-review title when the extra is missing or empty.
        if (StringUtils.isEmpty(title)) {
            tv_title.setText(getString(R.string.str_submitaudit));
        } else {
            tv_title.setText(title);
        }
        // Status 0 (never submitted) shows the prompt and a submit button but hides the rejection
        // reason views.
        if (publish == 0) {
            layout_result.setVisibility(View.VISIBLE);
            tv_whytitle.setVisibility(View.GONE);
            tv_result.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.VISIBLE);
            tv_describe.setText("您的资料尚未通过后台审核，无法在用户端显示，请尽快完善资料并提交审核。");
            btn_submit.setText("立即提交");
            tv_prompt.setText("确定所有资料填写后，点击上方按钮提交审核。");
        } else if (5 == publish || 20 == publish) {
            layout_result.setVisibility(View.GONE);
            tv_describe.setText("您的资料正在审核中，预计要 2个工作日，请耐心等待。");
        } else if (10 == publish) {
            layout_result.setVisibility(View.VISIBLE);
            tv_whytitle.setVisibility(View.VISIBLE);
            tv_result.setVisibility(View.VISIBLE);
            tv_prompt.setVisibility(View.VISIBLE);
            tv_describe.setText("您的资料未能审核通过。");
            tv_result.setText(resultDescription);
            btn_submit.setText("我已更新资料，重新提交审核");
            tv_prompt.setText("您的审核资料是不通过的，必须要根据失败原因返回重新上传、更正所有资料；确定所有资料更正完毕后，点击上方按钮重新提交。");
        } else if (15 == publish) {
            layout_result.setVisibility(View.VISIBLE);
            tv_whytitle.setVisibility(View.GONE);
            tv_result.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
            btn_submit.setText("申请修改资料");
            tv_describe.setText("您的资料审核通过。如需修改更新资料，请点击下方的“申请修改资料”按钮。");
        } else if (18 == publish) {
            layout_result.setVisibility(View.VISIBLE);
            tv_whytitle.setVisibility(View.GONE);
            tv_result.setVisibility(View.GONE);
            tv_prompt.setVisibility(View.GONE);
            btn_submit.setText("立即提交审核");
            tv_describe.setText("您已申请修改资料，请尽快完善资料并重新提交审核，您修改的信息将会在审核通过后生效。");
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_submit:
                // The dialog opens only when checkDate returns true; on failure checkDate has
                // already shown a toast.
                if (checkDate(type)) {
                    showAlertDialog(tipcontent);
                }
                break;
        }
    }

    /**
     * 验证数据
     */
    private boolean checkDate(int type) {
        // Starts true and is cleared by the first failing check; each else-if chain stops at that
        // check, so only one toast shows at a time.
        boolean isok = true;
        switch (type) {
            case DOCTORACCOUNT:
                // For status 15 every check is skipped, so asking to modify an approved profile
                // always goes straight to the dialog.
                if (15 != publish){
                    if (StringUtils.isEmpty(doctorBean.getAvatar())) {  //请设置医生头像
                        ToastUtils.showMessage("请设置医生头像", getApplicationContext());
                        isok = false;
                    } else if (StringUtils.isEmpty(doctorBean.getTitle())) {  //请填医生职称
                        ToastUtils.showMessage("请设置医生职称", getApplicationContext());
                        isok = false;
                    } else if (StringUtils.isEmpty(doctorBean.getProjectid()) && StringUtils.isEmpty(doctorBean.getProjectname())) {  //请选择诊疗科目
                        ToastUtils.showMessage("请设置诊疗科目", getApplicationContext());
                        isok = false;
                    } else if (StringUtils.isEmpty(doctorBean.getAddress())) {  //请设置地址
                        ToastUtils.showMessage("请设置医生地址", getApplicationContext());
                        isok = false;
                    } else if (StringUtils.isEmpty(doctorBean.getHospital())) {  //请设置医院
                        ToastUtils.showMessage("请设置医生所在医疗机构", getApplicationContext());
                        isok = false;
                    } else if (doctorBean.getVerfy_status() != 1) {
                        ToastUtils.showMessage("请设置资质认证文件", getApplicationContext());
                        isok = false;
                    }
                }
                break;
            case CLINICMANAGE:
                if (15 != publish){
                    if (StringUtils.isEmpty(clinicBean.getAvatar())) {  //请先设置诊所图像
                        ToastUtils.showMessage("请先设置诊所图像", AuditingRresultActivity.this);
                        isok = false;
                    } else if ("0".equals(clinicBean.getAdminverified())) {  //请先设置诊所认证图像
                        ToastUtils.showMessage("请先设置诊所认证图像", AuditingRresultActivity.this);
                        isok = false;
                    } else if (StringUtils.isEmpty(clinicBean.getPhone())) {  //请先设置咨询电话
                        ToastUtils.showMessage("请先设置咨询电话", AuditingRresultActivity.this);
                        isok = false;
                    }
                }
                break;
            case EDITSERVICE:
                if (15 != publish){
                    // Only a negative price fails, so a price of 0 passes.
                    if (serviceBean.getPrice() < 0) {  //价格
                        ToastUtils.showMessage("服务价格未设置，不能提交审核", getApplicationContext());
                        isok = false;
                    } else if (serviceBean.getService_times() == null || serviceBean.getService_times().size() <= 0) {  //时间
                        // A service with id 6 gets a message about booking time instead of service
                        // time.
                        ToastUtils.showMessage((serviceBean.getService_id() != 6 ? "服务时间未设置，不能提交审核" : "预约时间未设置，不能提交审核"), getApplicationContext());
                        isok = false;
                    } else if (serviceBean.getService_id() != 6 && TextUtils.isEmpty(serviceBean.getDistrict()) && TextUtils.isEmpty(serviceBean.getProvince()) && TextUtils.isEmpty(serviceBean.getCity()) && TextUtils.isEmpty(serviceBean.getAddress())) {  //地址
                        ToastUtils.showMessage("服务地址未设置，不能提交审核", getApplicationContext());
                        isok = false;
                    } else if (serviceBean.getDividend() == null || serviceBean.getDividend().size() <= 0) {  //分成
                        ToastUtils.showMessage("服务分成未设置，不能提交审核", getApplicationContext());
                        isok = false;
                    } else if (serviceBean.getService_id() != 6 && TextUtils.isEmpty(serviceBean.getDescriptions()) && TextUtils.isEmpty(serviceBean.getImages())) {   //描述
                        ToastUtils.showMessage("服务描述未设置，不能提交审核", getApplicationContext());
                        isok = false;
                    }
                }
                break;
        }
        return isok;
    }

    /**
     * 显示提交之前的弹窗
     */
    private void showAlertDialog(String tipcontent) {
        // The dialog is built on the first click and then reused; its OK button reads the type
        // field at click time.
        if (alertDialog == null) {
            alertDialog = new IOSAlertDialog(this);
            alertDialog.setShowMsg(false);
            alertDialog.setPrompt_content_value(tipcontent);
            alertDialog.builder().setMsg("").setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestSubmission(type);
                }
            }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Maps the current status to the status to request, for example a doctor at 15 sends "18", at
     * 18 sends "20", and at 0 or 10 sends "5"; a doctor at any other status sends no request.
     */
    private void RequestSubmission(int type) {
        switch (type) {
            case DOCTORACCOUNT:
                if (15 == publish) {
                    setDoctorUpdateInfo(doctorBean != null ? doctorBean.getTitle() : "", "18");
                } else if (publish == 0) {
                    setDoctorUpdateInfo(doctorBean != null ? doctorBean.getTitle() : "", "5");
                } else if (18 == publish) {
                    setDoctorUpdateInfo(doctorBean != null ? doctorBean.getTitle() : "", "20");
                } else if (10 == publish) {
                    setDoctorUpdateInfo(doctorBean != null ? doctorBean.getTitle() : "", "5");
                }
                break;
            case CLINICMANAGE:
                updateClinicPublish(publish);
                break;
            case EDITSERVICE:
                // The service path reads the status from serviceBean, not from the Intent's
                // publish extra; any value other than 15 or 18 becomes 5.
                if (serviceBean.getPublish() == 15) {
                    submitService(18);
                } else if (serviceBean.getPublish() == 18) {
                    submitService(20);
                } else {
                    submitService(5);
                }
                break;
        }
    }

    /**
     * The parameter hides the field of the same name; the callbacks below read this captured
     * value.
     */
    private void updateClinicPublish(final int publish) {
        ToastUtils.startProgressDialog(this, "正在提交中,请稍候...");
        // Sets the new status on the bean before it is sent, using the same mapping as the doctor
        // path: 15 to 18, 18 to 20, anything else to 5.
        if (15 == publish) {
            clinicBean.setPublish(18);
        } else if (18 == publish) {
            clinicBean.setPublish(20);
        } else {
            clinicBean.setPublish(5);
        }
        NetworkTask.getInstance().updateClinic(clinicBean, access_token, new ResponseCallback<ClinicBean>(new TypeToken<JsonBean<ClinicBean>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                ToastUtils.stopProgressDialog();
            }


            @Override
            public void onSuccess(ClinicBean obj) {
                // Copies the new status into the application-wide clinicBean so other screens see
                // it; only the path to 5 shows the waiting toast.
                if (15 == publish) {
                    MyApplication.getInstance().clinicBean.setPublish(18);
                } else if (18 == publish) {
                    MyApplication.getInstance().clinicBean.setPublish(20);
                } else {
                    ToastUtils.showMessage("提交成功，预计要2个工作日，请耐心等待。",AuditingRresultActivity.this);
                    MyApplication.getInstance().clinicBean.setPublish(5);
                }
                // Posts the integer 105 as the EventBus event for a clinic update, unlike the bean
                // objects posted by the other two paths.
                EventBus.getDefault().post(105);
                finish();
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage(""+msg,AuditingRresultActivity.this);
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("服务器异常",AuditingRresultActivity.this);
            }
        });
    }

    /**
     * 提交服务
     */
    public void submitService(int publish) {
        // The status goes on the bean before the request, so the bean posted on success carries
        // the new value.
        serviceBean.setPublish(publish);
        // Paired with disMissDialog in onRequestFinish.
        showDialog("正在处理，请稍后...");
        ResponseCallback<ServiceBean> responseCallback = new ResponseCallback<ServiceBean>(new TypeToken<JsonBean<ServiceBean>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                disMissDialog();
            }

            @Override
            public void onSuccess(ServiceBean obj) {
                ToastUtils.showMessage(getString(R.string.str_updateSuccess), getApplicationContext());
                // Posts the local serviceBean, not the object returned by the server.
                EventBus.getDefault().post(serviceBean);
                finish();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(getString(R.string.str_updateFail), getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                // Uses the server message when there is one, otherwise the generic update-failed
                // string.
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_updateFail) : msg, getApplicationContext());
            }
        };
        // Reads the token again from loginBean rather than using the access_token field.
        NetworkTask.getInstance().updateDoctorService(serviceBean, MyApplication.getInstance().loginBean.getAccess_token(), responseCallback);
    }

    //修改 （设置-医生账户管理）
    private void setDoctorUpdateInfo(final String professional, final String publish) {
        ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
        // A network type of 0 is taken as no connection, and then no request is made.
        int statusNet = TUtils.getNetType(getApplicationContext());
        if (statusNet != 0) {
            // Cancels any earlier request still held in the inherited httpRequest field, so only
            // the latest update can complete.
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            // Each doctor field falls back to an empty string when doctorBean is null; the id and
            // enabled values are turned into text by string concatenation.
            httpRequest = NetworkTask.getInstance().setDoctorUpdateInfo(MyApplication.getInstance().loginBean.getAccess_token(),
                    doctorBean != null ? "" + doctorBean.getId() : "", doctorBean != null ? doctorBean.getRealname() : "", professional,
                    doctorBean != null ? doctorBean.getHospital() : "", doctorBean != null ? doctorBean.getDescriptions() : "",
                    doctorBean != null ? doctorBean.getProjects() : "", doctorBean != null ? "" + doctorBean.getEnabled() : "",
                    publish, doctorBean != null ? doctorBean.getCountry() : "",
                    doctorBean != null ? doctorBean.getProvince() : "", doctorBean != null ? doctorBean.getCity() : "",
                    doctorBean != null ? doctorBean.getDistrict() : "", doctorBean != null ? doctorBean.getAddress() : "",
                    doctorBean != null ? doctorBean.getLatitude() : "", doctorBean != null ? doctorBean.getLongitude() : "",
                    doctorBean != null ? doctorBean.getSuperioritys() : "", doctorBean != null ? doctorBean.getWinning() : "",
                    new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>() {
                    }.getType()) {
                        @Override
                        public void onRequestFinish() {
                            // Stops the progress dialog opened at the start of this method.
                            super.onRequestFinish();
                            ToastUtils.stopProgressDialog();
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage("服务器异常", getApplicationContext());
                        }

                        @Override
                        public void onSuccess(DoctorBean obj) {
                            ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                            // Posts the DoctorBean returned by the server, so subscribers get the
                            // saved data.
                            EventBus.getDefault().post(obj);
                            finish();
                        }
                    });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            // No request was started, so no callback will close the progress dialog; it has to be
            // stopped here.
            ToastUtils.stopProgressDialog();
        }
    }
}
