/*
 * Shows a doctor's account profile and sends each row tap to the matching editor screen. Once the
 * profile's publish value is 15, most edits are blocked and sharing is unlocked. onCreate reads
 * the launching Intent into type, clinicId and doctorBean, and initViewInfo then fills every row
 * from doctorBean. Changes made on other screens come back as EventBus events: a posted DoctorBean
 * makes getDoctorInfo refetch and redraw, and an UploadImgBean replaces the avatar. The title row
 * is edited in place through a wheel dialog and sent by setDoctorUpdateInfo, which puts the old
 * label back on failure.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.AuditingRresultActivity;
import com.meldenor.app2.activity.ui.ChangePasswordActivity;
import com.meldenor.app2.activity.ui.IconDetailsActivity;
import com.meldenor.app2.activity.ui.LocationActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.SetHospitalActivity;
import com.meldenor.app2.activity.ui.UpdateNameActivity;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.DocumentsBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.widget.wheelview.WheelView;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on every interactive row itself, so onClick picks the action by view id.
 */
public class DoctorAccountDetailsActivity extends BaseActivity implements View.OnClickListener {
    public static final String LOG_TAG = DoctorAccountDetailsActivity.class.getSimpleName();
    /**
     * Values of the "type" Intent extra; DOCTORINFO hides the change-password row and picks the
     * hidden-password tip when submitting for audit.
     */
    public static final int DEFAULT = 0;
    public static final int DOCTORINFO = 1;
    private ImageButton ib_back;
    private TextView tv_title;
    private RelativeLayout layout_mycertification;
    private CircleImageView account_image_header;
    private TextView tv_doctor_name;
    private TextView tv_phonenumber;
    private TextView tv_certification_type;
    private TextView tv_professional;
    private TextView tv_str_hospital;
    private TextView tv_str_doctorprofile;
    private RelativeLayout layout_update_pwd;
    private RelativeLayout layout_doctor_name;
    private RelativeLayout layout_professional;
    private RelativeLayout layout_hospital;
    private RelativeLayout layout_doctorprofile;
    private RelativeLayout layout_preview;
    private RelativeLayout layout_Submitaudit;
    private View v_update_pwd;
    private TextView tv_SubmitauditType;
    private TextView tv_shareType;
    private RelativeLayout layout_share;

    /**
     * Shared by every onClick branch and rebuilt on each tap, so it only ever holds the last
     * Intent started.
     */
    private Intent intent;
    /**
     * Stays DEFAULT when the launching Intent has no "type" extra.
     */
    private int type = DEFAULT;

    /**
     * Rebuilt from the doctor id and clinicId on each share or preview tap.
     */
    private String url;
    /**
     * Overwritten by getIntentData with getStringExtra, which gives null when the extra is absent;
     * it is appended as a clinic_id query parameter only when StringUtils.isEmpty reports it
     * non-empty.
     */
    public String clinicId = "";
    private RelativeLayout layout_treatmentcourse;
    private RelativeLayout layout_doctoraddress;
    private TextView tv_treatmentcourse;
    private TextView tv_doctoraddress;

    /**
     * The profile being shown; replaced by getDoctorInfo on a successful refetch. onClick branches
     * read getPublish() without a null check, so they rely on the launching Intent supplying it.
     */
    private DoctorBean doctorBean;
    /**
     * Created on the first share and reused after that; ShareDialog receives its text only when it
     * is constructed.
     */
    private ShareDialog shareDialog;

    /**
     * Set only in the submit branch; for publish values outside the listed cases it keeps whatever
     * it held before, which is null on the first tap.
     */
    private String tipcontent;
    /**
     * The pending title update; it is cancelled before a new one starts and in onDestroy.
     */
    private HttpRequest httpRequest;

    /**
     * professional follows the wheel's current pick, and previousProfessional holds the label text
     * from just before confirming, so a failed request can restore it.
     */
    private String professional;
    private String previousProfessional;
    /**
     * Filled by initTechnical with four titles in a fixed order; wheel indexes refer to this
     * order.
     */
    private List<String> technicalList = new ArrayList<String>();
    /**
     * The same four titles joined into one string; indexOf on it is used as a quick check that the
     * current label is one of them.
     */
    private String strProfessional = "主任医师、副主任医师、主治医师、住院医师";
    /**
     * One "true" or "false" entry per document, telling whether that document has a file URL; it
     * is rebuilt on every initViewInfo.
     */
    private List<String> strList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_doctoraccount_details);
        // Registration is what lets the onEventMainThread methods below receive posted DoctorBean
        // and UploadImgBean events.
        EventBus.getDefault().register(this);
        // Views must be bound before initView, because initViewInfo writes into them straight
        // away.
        findViewById();
        // technicalList has to be filled before the title wheel can be opened.
        initTechnical();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.str_doctorInfo));

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        layout_mycertification = (RelativeLayout) findViewById(R.id.layout_mycertification);

        account_image_header = (CircleImageView) findViewById(R.id.account_image_header);

        layout_update_pwd = (RelativeLayout) findViewById(R.id.layout_update_pwd);

        layout_doctor_name = (RelativeLayout) findViewById(R.id.layout_doctor_name);
        layout_professional = (RelativeLayout) findViewById(R.id.layout_professional);
        layout_hospital = (RelativeLayout) findViewById(R.id.layout_hospital);
        layout_doctorprofile = (RelativeLayout) findViewById(R.id.layout_doctorprofile);

        layout_preview = (RelativeLayout) findViewById(R.id.layout_preview);
        layout_Submitaudit = (RelativeLayout) findViewById(R.id.layout_Submitaudit);
        layout_share = (RelativeLayout) findViewById(R.id.layout_share);
        layout_treatmentcourse = (RelativeLayout) findViewById(R.id.layout_treatmentcourse);
        layout_doctoraddress = (RelativeLayout) findViewById(R.id.layout_doctoraddress);


        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_professional = (TextView) findViewById(R.id.tv_professional);
        tv_str_hospital = (TextView) findViewById(R.id.tv_str_hospital);
        tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
        tv_certification_type = (TextView) findViewById(R.id.tv_certification_type);
        tv_str_doctorprofile = (TextView) findViewById(R.id.tv_str_doctorprofile);

        v_update_pwd = findViewById(R.id.v_update_pwd);

        tv_SubmitauditType = (TextView) findViewById(R.id.tv_SubmitauditType);
        tv_shareType = (TextView) findViewById(R.id.tv_shareType);
        tv_treatmentcourse = (TextView) findViewById(R.id.tv_treatmentcourse);
        tv_doctoraddress = (TextView) findViewById(R.id.tv_doctoraddress);
    }

    /**
     * 获取传过来的值
     */
    public void getIntentData() {
        // clinicId and doctorBean become null if their extras are missing, while type falls back
        // to DEFAULT.
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", DEFAULT);
            clinicId = getIntent().getStringExtra("clinic_id");
            doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
        }
    }

    @Override
    protected void initView() {
        // Must run before initViewInfo, which reads type and doctorBean to decide visibility and
        // content.
        getIntentData();
        initViewInfo();
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        layout_mycertification.setOnClickListener(this);
        layout_update_pwd.setOnClickListener(this);
        account_image_header.setOnClickListener(this);
        layout_doctor_name.setOnClickListener(this);
        layout_professional.setOnClickListener(this);
        layout_hospital.setOnClickListener(this);
        layout_doctorprofile.setOnClickListener(this);
        layout_preview.setOnClickListener(this);
        layout_Submitaudit.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        layout_treatmentcourse.setOnClickListener(this);
        layout_doctoraddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hospital, treatment course, title, name, profile, address and avatar first check publish
        // == 15 and show the str_update_clinic toast instead of editing. Share is the reverse and
        // is allowed only at 15. Back, change password, certification, preview and submit ignore
        // publish.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            // 修改头像
            case R.id.account_image_header:
                if (doctorBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "医生"), getApplicationContext());
                } else {
                    intent = new Intent(this, IconDetailsActivity.class);
                    intent.putExtra("doctorBean", doctorBean);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
                break;
            // 修改密码
            case R.id.layout_update_pwd:
                // Records an analytics count under a fixed event key before opening the password
                // screen.
                UmengUtil.count( this, "145");
                intent = new Intent(this, ChangePasswordActivity.class);
                // Tells the password screen that a doctor account is changing its password.
                intent.putExtra("user", "doctor");
                startActivity(intent);
                break;
            //所属医院
            case R.id.layout_hospital:
                if (doctorBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "医生"), getApplicationContext());
                } else {
                    intent = new Intent(this, SetHospitalActivity.class);
                    intent.putExtra("doctorBean", doctorBean);
                    startActivity(intent);
                }
                break;
            //治疗路线
            case R.id.layout_treatmentcourse:
                if (doctorBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "医生"), getApplicationContext());
                } else {
                    intent = new Intent(this, DoctorTreatmentcourseActivity.class);
                    intent.putExtra("doctorBean", doctorBean);
                    startActivity(intent);
                }
                break;
            //职称
            case R.id.layout_professional:
                if (doctorBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "医生"), getApplicationContext());
                } else {
                    // A new wheel view and dialog are built on every tap, so the selection never
                    // carries over between openings.
                    View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
                    WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                    wv.setOffset(2);
                    wv.setItems(technicalList);

                    // Preselection trace: label "主治医师" is found by indexOf, and the loop stops at
                    // i = 2 and selects it; an empty label selects index 0; a label not among the
                    // titles resets professional to index 0, and the loop then finds that same
                    // entry.
                    professional = tv_professional.getText().toString();
                    if (!StringUtils.isEmpty(professional)) {
                        // 当前职称不在列表中时默认选第一项
                        if (strProfessional.indexOf(professional) < 0) {
                            professional = technicalList.get(0);
                            wv.setSeletion(0);
                        }

                        for (int i = 0; i < technicalList.size(); i++) {
                            String str = technicalList.get(i);
                            if (str.equals(professional)) {
                                professional = technicalList.get(i);
                                wv.setSeletion(i);
                                break;
                            }
                        }
                    } else {
                        professional = technicalList.get(0);
                        wv.setSeletion(0);
                    }

                    // Scrolling only updates the professional field; nothing is sent unless the
                    // dialog's confirm button is pressed.
                    wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            DoctorAccountDetailsActivity.this.professional = item;
                        }
                    });
                    new AlertDialog.Builder(DoctorAccountDetailsActivity.this)
                            .setTitle(Html.fromHtml("<font color='#22AC38'>选择职称</font>"))
                            .setView(outerView)
                            .setPositiveButton(Html.fromHtml("<font color='#22AC38'>确定</font>"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The old label is saved before the optimistic update
                                            // so every failure path in setDoctorUpdateInfo can put
                                            // it back.
                                            previousProfessional = tv_professional.getText().toString();
                                            tv_professional.setText(professional);
                                            // The current publish value is sent unchanged, as a
                                            // string.
                                            setDoctorUpdateInfo(professional, "" + doctorBean.getPublish());
                                        }
                                    }).show();
                }
                break;
            //分享
            case R.id.layout_share:
                if (doctorBean.getPublish() == 15) {
                    // The page address uses "0" in place of the id when doctorBean is null, plus
                    // the optional clinic_id parameter.
                    url = "http://app.clinic-host.example/preview/doctor/" + (doctorBean != null ? doctorBean.getId() : "0") + (!StringUtils.isEmpty(clinicId) ? "?clinic_id=" + clinicId : "");
                    share("这是我的医生主页，欢迎大家关注并推荐给其他好友！ 查看详情：" + url + "【示例诊所】");

                } else {
                    // Below 15 only a toast appears; the toast says sharing is unavailable until
                    // the audit passes.
                    ToastUtils.showMessage("审核通过前无法分享", getApplicationContext());
                }
                break;
            //医生姓名
            case R.id.layout_doctor_name:
                if (doctorBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "医生"), getApplicationContext());
                } else {
                    intent = new Intent(this, UpdateNameActivity.class);
                    intent.putExtra("content", tv_doctor_name.getText().toString());
                    intent.putExtra("type", 1);
                    intent.putExtra("doctorBean", doctorBean);
                    // Started with request code 1 and type 1, passing the name currently shown on
                    // screen.
                    startActivityForResult(intent, 1);
                }
                break;
            //我的认证
            case R.id.layout_mycertification:
                // Certification opens whatever the publish value is.
                intent = new Intent(this, MyCertificationActivity.class);
                intent.putExtra("doctorBean", doctorBean);
                startActivity(intent);
                break;
            //医生简介
            case R.id.layout_doctorprofile:
                if (doctorBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "医生"), getApplicationContext());
                } else {
                    intent = new Intent(this, DoctorIntroduceActivity.class);
                    intent.putExtra("content", doctorBean.getDescriptions());
                    intent.putExtra("doctorBean", doctorBean);
                    startActivity(intent);
                }
                break;
            //执医地址
            case R.id.layout_doctoraddress:
                if (doctorBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "医生"), getApplicationContext());
                } else {
                    intent = new Intent(this, LocationActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("doctorBean", doctorBean);
                    startActivity(intent);
                }
                break;
            //预览
            case R.id.layout_preview:
                UmengUtil.count( this, "146");
                intent = new Intent(this, PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_preview));
                // Built the same way as the share address, so preview and share point to the same
                // page.
                url = "http://app.clinic-host.example/preview/doctor/" + (doctorBean != null ? doctorBean.getId() : "0") + (!StringUtils.isEmpty(clinicId) ? "?clinic_id=" + clinicId : "");
                intent.putExtra("url", url);
                // A non-empty str_cannot_share is passed when publish is not 15, and an empty
                // string when it is, which matches the share branch's rule.
                intent.putExtra("strEnable", doctorBean.getPublish() != 15 ? getString(R.string.str_cannot_share) : "");
                intent.putExtra("shareContent", "这是我的医生主页，欢迎大家关注并推荐给其他好友！ 查看详情：" + url + "【示例诊所】");
                startActivity(intent);
                break;
            //提交审核
            case R.id.layout_Submitaudit:
                // Records the submit tap under a fixed analytics key.
                UmengUtil.count(this, "152");
                    intent = new Intent(this, AuditingRresultActivity.class);
                    intent.putExtra("publish", doctorBean.getPublish());
                    intent.putExtra("type", AuditingRresultActivity.DOCTORACCOUNT);
                    // For 0, 18 and 10 the tip depends on how the screen was opened: DOCTORINFO
                    // picks the hide-password text and DEFAULT the show-password text. At 15 the
                    // apply-update prompt is used instead.
                    if (doctorBean.getPublish() == 0 || 18 == doctorBean.getPublish()
                            || 10 == doctorBean.getPublish()) {
                        tipcontent = type == DOCTORINFO ? getString(R.string.str_submitaudit_hidepwd) : getString(R.string.str_submitaudit_showpwd);
                    } else if (15 == doctorBean.getPublish()) {
                        tipcontent = getString(R.string.str_apply_update_prompt);
                    }
                    intent.putExtra("tipcontent", tipcontent);
                    intent.putExtra("doctorBean", doctorBean);
                    // Only publish value 10, labelled as a failed audit in initViewInfo, forwards
                    // the server's publish remark as resultDescription.
                    if (10 == doctorBean.getPublish()) {
                        intent.putExtra("resultDescription", doctorBean.getPublish_remark());
                    }
                    startActivity(intent);
                    break;
                }

    }


    private void initViewInfo() {
        // When opened as DOCTORINFO, the change-password row and its divider are both hidden.
        if (type == DoctorAccountDetailsActivity.DOCTORINFO) {
            layout_update_pwd.setVisibility(View.GONE);
            v_update_pwd.setVisibility(View.GONE);
        } else {
            layout_update_pwd.setVisibility(View.VISIBLE);
            v_update_pwd.setVisibility(View.VISIBLE);
        }
        // With no doctorBean, every row keeps its layout default text.
        if (doctorBean != null) {
            // The shared options show the placeholder drawable for an empty or failed avatar URL,
            // so this call runs even when there is no avatar.
            ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), account_image_header, DoctorAccountDetailsActivity.getOptions());
            // The border is drawn only for a non-empty avatar URL, so the placeholder appears
            // without one.
            if (!"".equals(doctorBean.getAvatar()) && doctorBean.getAvatar() != null) {
                account_image_header.setBorderColor(res.getColor(R.color.color_header_border));
                account_image_header.setBorderWidth(2);
            }

            strList.clear();
            // getDocuments() is iterated directly, so it must not be null when a doctorBean is
            // present.
            for (DocumentsBean documentsBean : doctorBean.getDocuments()) {
                if (!StringUtils.isEmpty(documentsBean.getFile_url())) {
                    strList.add("true");
                } else {
                    strList.add("false");
                }
            }

            // Only verfy_status 1 counts as set; every other value shows str_notSet.
            if (doctorBean.getVerfy_status() == 1) {
                tv_certification_type.setText(getString(R.string.str_hasSet));
            } else {
                tv_certification_type.setText(getString(R.string.str_notSet));
            }

            tv_doctor_name.setText(doctorBean.getRealname());
            tv_phonenumber.setText(doctorBean.getMobile());

            // Title and hospital are overwritten only when non-empty, so a refresh with an empty
            // value leaves the text from before.
            if (!StringUtils.isEmpty(doctorBean.getTitle())) {
                tv_professional.setText(doctorBean.getTitle());
            }

            if (!StringUtils.isEmpty(doctorBean.getHospital())) {
                tv_str_hospital.setText(doctorBean.getHospital());
            }

            // The profile counts as set when any one of descriptions, superioritys or winning is
            // non-empty.
            if (!StringUtils.isEmpty(doctorBean.getDescriptions())
                    || !StringUtils.isEmpty(doctorBean.getSuperioritys())
                    || !StringUtils.isEmpty(doctorBean.getWinning())) {
                tv_str_doctorprofile.setText(getString(R.string.str_hasSet));
            } else {
                tv_str_doctorprofile.setText(getString(R.string.str_notSet));
            }

            // A treatment course is shown only when both project id and name are present;
            // otherwise the row shows str_notSet.
            if (!StringUtils.isEmpty(doctorBean.getProjectid())
                    && !StringUtils.isEmpty(doctorBean.getProjectname())) {
                tv_treatmentcourse.setText(doctorBean.getProjectname());
            } else {
                tv_treatmentcourse.setText(getString(R.string.str_notSet));
            }

            if (!StringUtils.isEmpty(doctorBean.getAddress())) {
                tv_doctoraddress.setText(doctorBean.getAddress());
            } else {
                tv_doctoraddress.setText(getString(R.string.str_notSet));
            }

            // Maps publish to the audit label and colour: 0 not examined, 5 in audit, 10 failed,
            // 15 passed (also hiding tv_shareType), 18 apply update, 20 updating. Any other value
            // leaves the label untouched.
            if (doctorBean.getPublish() == 0) {
                tv_shareType.setVisibility(View.VISIBLE);
                tv_SubmitauditType.setText(getString(R.string.str_noexamine));
                tv_SubmitauditType.setTextColor(getResources().getColor(R.color.oldlace));
            } else if (5 == doctorBean.getPublish()) {
                tv_shareType.setVisibility(View.VISIBLE);
                // 审核中
                tv_SubmitauditType.setText(getString(R.string.str_audit));
                tv_SubmitauditType.setTextColor(getResources().getColor(R.color.orange));
            } else if (10 == doctorBean.getPublish()) {
                // 审核失败
                tv_shareType.setVisibility(View.VISIBLE);
                tv_SubmitauditType.setText(getString(R.string.str_examine_fail));
                tv_SubmitauditType.setTextColor(getResources().getColor(R.color.oldlace));
            } else if (15 == doctorBean.getPublish()) {
                 // 审核通过
                tv_shareType.setVisibility(View.GONE);
                tv_SubmitauditType.setText(getString(R.string.str_examine_success));
                tv_SubmitauditType.setTextColor(getResources().getColor(R.color.green));
            } else if (18 == doctorBean.getPublish()) {
                tv_shareType.setVisibility(View.VISIBLE);
                tv_SubmitauditType.setText(getString(R.string.str_apply_update));
                tv_SubmitauditType.setTextColor(getResources().getColor(R.color.orange));
            } else if (20 == doctorBean.getPublish()) {
                tv_shareType.setVisibility(View.VISIBLE);
                tv_SubmitauditType.setText(getString(R.string.str_apply_updating));
                tv_SubmitauditType.setTextColor(getResources().getColor(R.color.orange));
            }
        }
    }

    /**
     * The payload is ignored; any posted DoctorBean, including the one setDoctorUpdateInfo posts
     * on success, just triggers a fresh fetch by id.
     */
    public void onEventMainThread(DoctorBean doctorBean) {
        getDoctorInfo();
    }

    /**
     * 重新获取医生信息并刷新界面
     */
    private void getDoctorInfo() {
        // Skipped when there is no profile to refresh or when getNetType returns 0.
        if (null != doctorBean && TUtils.getNetType(getApplicationContext()) != 0) {
            NetworkTask.getInstance().getDoctorInfo(doctorBean.getId(),
                    new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>(
                    ) {
                    }.getType()) {

                        @Override
                        public void onRequestFinish() {
                            super.onRequestFinish();
                        }

                        // Failures are dropped without a message, so the screen keeps showing the
                        // previous data.
                        @Override
                        public void onFail(String status, String msg) {
                        }

                        @Override
                        public void onRequestFail() {

                        }

                        @Override
                        public void onSuccess(DoctorBean obj) {
                            // The fresh profile replaces both the app-wide copy and this screen's
                            // copy, and then every row is redrawn.
                            MyApplication.getInstance().doctorBean = obj;
                            doctorBean = obj;
                            initViewInfo();
                        }
                    });
        }
    }

    /**
     * The avatar is only updated when getNetType is non-zero; otherwise the old image stays and a
     * toast is shown.
     */
    public void onEventMainThread(UploadImgBean uploadImgBean) {
        if (TUtils.getNetType(this) != 0) {
            // Updating the bean keeps the avatar consistent for the next screen that receives
            // doctorBean.
            doctorBean.setAvatar(uploadImgBean.getAvatar());
            ImageLoader.getInstance().displayImage(uploadImgBean.getAvatar(), account_image_header, getOptions());
        } else {
            ToastUtils.showMessage("头像刷新失败", this);
        }
    }

    /**
     * 提交修改后的职称
     */
    private void setDoctorUpdateInfo(String title, String publish

    ) {
        // The progress dialog opens before the network check, so both branches must close it:
        // onRequestFinish when online, and the else branch when offline.
        ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
        if (TUtils.getNetType(getApplicationContext()) != 0) {
            // Cancelling the previous request means only the latest title change is in flight.
            if (httpRequest != null) {
                httpRequest.cancel();
            }

            // The whole profile is resubmitted; only title and publish come from the arguments,
            // and every other field is copied from the current doctorBean.
            httpRequest = NetworkTask.getInstance().
                    setDoctorUpdateInfo(
                            MyApplication.getInstance().loginBean.getAccess_token(),
                            doctorBean.getId() + "",
                            doctorBean != null ? doctorBean.getRealname() : "",
                            title,
                            doctorBean != null ? doctorBean.getHospital() : "",
                            doctorBean != null ? doctorBean.getDescriptions() : "",
                            doctorBean != null ? doctorBean.getProjects() : "",
                            doctorBean != null ? doctorBean.getEnabled() + "" : "",
                            publish,
                            doctorBean != null ? doctorBean.getCountry() : "",
                            doctorBean != null ? doctorBean.getProvince() : "",
                            doctorBean != null ? doctorBean.getCity() : "",
                            doctorBean != null ? doctorBean.getDistrict() : "",
                            doctorBean != null ? doctorBean.getAddress() : "",
                            doctorBean != null ? doctorBean.getLatitude() : "",
                            doctorBean != null ? doctorBean.getLongitude() : "",
                            doctorBean != null ? doctorBean.getSuperioritys() : "",
                            doctorBean != null ? doctorBean.getWinning() : "",
                            new ResponseCallback<DoctorBean>(new

                                    TypeToken<JsonBean<DoctorBean>>() {
                                    }.

                                    getType()) {

                                @Override
                                public void onRequestFinish() {
                                    super.onRequestFinish();
                                    // Closes the dialog opened at the start of setDoctorUpdateInfo
                                    // once the request ends.
                                    ToastUtils.stopProgressDialog();
                                }

                                @Override
                                public void onFail(String status, String msg) {
                                    // A server-reported failure restores the label saved before
                                    // the optimistic update and shows the server message, or a
                                    // generic one if it is empty.
                                    tv_professional.setText(previousProfessional);
                                    ToastUtils
                                            .showMessage(TextUtils
                                                    .isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg,
                                                    getApplicationContext());
                                }

                                @Override
                                public void onRequestFail() {
                                    // A transport failure also restores the label.
                                    tv_professional.setText(previousProfessional);
                                    ToastUtils.showMessage("服务器异常", getApplicationContext());
                                }

                                @Override
                                public void onSuccess(DoctorBean obj) {
                                    ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess),
                                            getApplicationContext());
                                    // Posting the result reaches this activity's own
                                    // onEventMainThread(DoctorBean), which refetches and redraws
                                    // the whole screen.
                                    EventBus.getDefault().post
                                            (obj);
                                }
                            });
        } else {
            // Offline, nothing is sent: the label is rolled back and the dialog is closed here,
            // since no callback will run.
            tv_professional.setText(previousProfessional);
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            ToastUtils.stopProgressDialog();
        }
    }


    /**
     * 图片下载
     */
    private static DisplayImageOptions options;

    /**
     * The options are static and built lazily on the first call, so every instance and caller in
     * the process shares one configuration.
     */
    public static DisplayImageOptions getOptions() {
        if (options == null) {
            DoctorAccountDetailsActivity.initOptions();
        }
        return options;
    }

    /**
     * 初始化图片下载配置
     */
    public static void initOptions() {
        // One placeholder drawable covers loading, empty URI and failure; images are cached on
        // disk but not in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doctor_image2) // resource
                // or
                // drawable
                .showImageForEmptyUri(R.drawable.doctor_image2) // resource or
                // drawable
                .showImageOnFail(R.drawable.doctor_image2) // resource or
                // drawable
                .considerExifParams(true).cacheInMemory(false)
                .cacheOnDisc(true).build();
    }


    private void initTechnical() {
        // Clearing first means a repeated call does not duplicate entries, keeping the four
        // indexes stable for the wheel.
        technicalList.clear();
        technicalList.add("主任医师");
        technicalList.add("副主任医师");
        technicalList.add("主治医师");
        technicalList.add("住院医师");
    }

    /**
     * 功能: 分享
     *
     * @param content
     */
    private void share(String content) {
        // The dialog is built on the first call with that content; later calls show the same
        // dialog again, so it carries the text from its first creation.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, content, "");
        }
        shareDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending update and unregistering stops callbacks and events from reaching
        // this screen after it is destroyed.
        super.onDestroy();
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
