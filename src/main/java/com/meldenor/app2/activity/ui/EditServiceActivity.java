/*
 * Lets the user edit one service record that arrives in the launching Intent, together with either
 * a doctor or a clinic bean. onCreate binds the views and reads the extras, then initView shows or
 * hides rows by service_id and publish code and fills the status labels. Every tap goes through
 * one onClick switch, which opens sub-editor screens, sharing, preview or submit, toggles the
 * online flag, or deletes the service. Sub-screens that post a ServiceBean on EventBus refresh
 * this screen through onEventMainThread. Online toggles and avatar changes are saved by
 * updateServiceInfo and deletes by deleteService, and both show the shared loading dialog. The
 * avatar path runs camera or gallery, then crop, then a background upload whose results reach the
 * Handler, which stores the new link and saves.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.brokers.BrokersDivideIntoSetupActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorDivideIntoSetupActivity;
import com.meldenor.app2.activity.ui.doctor.PriceActivity;
import com.meldenor.app2.activity.ui.doctor.UpdateServiceNameActivity;
import com.meldenor.app2.events.ClinicServiceEvent;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ProgressOutHttpEntity;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself, so every clickable row lands in one switch keyed by view id.
 * That includes rows wired only by the child loop in findViewById.
 */
public class EditServiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 服务是医生的服务还是诊所的服务
     */
    public static final String SERVICE_TYPE = "service_type";
    /**
     * 诊所服务
     */
    public static final int CLINIC_SERVICE = 1;
    /**
     * 医生服务
     */
    public static final int DOCTOR_SERVICE = 2;

    /**
     * Avatar image. initView makes it visible only for service_id 0, and tapping it opens the
     * photo-source sheet. After a crop it shows the cropped bitmap straight away, before the
     * upload has finished.
     */
    private ImageView img_servcie;

    private TextView tv_serviceName;

    /**
     * Price label. For service_id 0 it shows the price, then 元/, then the unit; for every other id
     * it shows the price followed by 元.
     */
    private TextView tv_price;

    /**
     * Reads "set" when getService_times() is non-null and non-empty, and "not set" otherwise.
     */
    private TextView tv_timeState;

    /**
     * Shows the not-set string only when country, district, province, city and address are all
     * empty. Otherwise it shows getAddress(), even if only the region fields are filled.
     */
    private TextView tv_addressState;

    /**
     * Reads "set" when either descriptions or images is non-empty; only both empty gives "not
     * set".
     */
    private TextView tv_serviceDes;

    /**
     * Upload progress dialog, separate from dialog. uploadImage creates it lazily, and the Handler
     * dismisses it, right after updateServiceInfo has opened dialog on a successful upload.
     */
    private DefineCustomProgressDialog customProgressDialog;

    private ImageButton ib_back;

    private TextView tv_title;

    /**
     * Given a new Intent on most navigation taps in onClick; it carries nothing over from one tap
     * to the next.
     */
    private Intent intent;

    /**
     * Share hint label. initView hides it for online services in the publishable branch and shows
     * the offline hint when the service cannot be shared.
     */
    private TextView tv_share;

    /**
     * Publish-state label, filled by ServiceBean.setStateText from the publish code.
     */
    private TextView tv_state;

    /**
     * Dividend status label: "set" when getDividend() is non-null and non-empty.
     */
    private TextView tv_fenchengState;

    /**
     * The four action rows below are bound in findViewById and given this listener in
     * initListener. initView hides some of them depending on service_id.
     */
    private View layout_preview;

    private View layout_delete;

    private View layout_share;

    private View layout_submit;

    /**
     * Built on the first delete tap and reused after that; its OK button calls deleteService and
     * its cancel button does nothing beyond closing.
     */
    private IOSAlertDialog deleteDialog;

    /**
     * Assigned only when service_type is not CLINIC_SERVICE, so it is null for clinic services. It
     * is still passed as an extra to the price, dividend and referral screens.
     */
    private DoctorBean doctorBean;

    /**
     * The service being edited. It is loaded from the Intent, replaced wholesale by EventBus
     * posts, and changed in place (online flag, avatar link) before updateServiceInfo sends it.
     */
    private ServiceBean serviceBean;

    /**
     * Assigned only when service_type is CLINIC_SERVICE.
     */
    private ClinicBean clinicBean;

    /**
     * Built on the first eligible share tap and then reused, so its message and typestr stay as
     * they were at that first construction.
     */
    private ShareDialog shareDialog;

    /**
     * Loading spinner shared by updateServiceInfo and deleteService. showLoadingDialog creates it
     * lazily and shows it at most once at a time.
     */
    private DefineCustomProgressDialog dialog;

    /**
     * Extra "type", defaulting to 2; it is forwarded unchanged to SetServiceDescriptionActivity.
     */
    private int type;

    /**
     * 服务的类型 1、诊所的医生服务 2医生的医生服务
     */
    private int service_type;

    /**
     * Online/offline toggle row. Its final visibility is set near the end of initView: visible
     * when publish is 15 or 20, or when service_id is 3, 4, 5 or 7.
     */
    private View layout_upDownService;

    /**
     * Shows the take-down string when online is 1 and the put-up string otherwise.
     */
    private TextView tv_upDownService;

    /**
     * Referral rows, made visible only for service_id 5. initListener does not register them, so
     * they respond only through the child loop in findViewById.
     */
    private RelativeLayout layout_referralmypatient;

    private RelativeLayout layout_referralincomedetails;

    private RelativeLayout layout_referralhistoricalrecords;

    /**
     * Share category passed to ShareDialog and set by setTypestr. When the service name matches
     * none of the four known names, it keeps its previous value, which starts empty.
     */
    private String typestr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_editservice);

        // Registered for the whole life of the activity so that ServiceBean posts reach
        // onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Must run before getIntentData, which writes tv_title, and before initView, which reads
        // the bound fields.
        findViewById();
        getIntentData();
        // Runs after getIntentData because it reads serviceBean. With a null serviceBean the
        // layout keeps its default visibility.
        this.initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        img_servcie = (ImageView) findViewById(R.id.img_service);
        tv_serviceName = (TextView) findViewById(R.id.tv_serviceName);
        tv_price = (TextView) findViewById(R.id.tv_money);
        tv_timeState = (TextView) findViewById(R.id.tv_time);
        tv_addressState = (TextView) findViewById(R.id.tv_address);
        tv_serviceDes = (TextView) findViewById(R.id.tv_serviceDes);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_share = (TextView) findViewById(R.id.tv_strShare);
        tv_state = (TextView) findViewById(R.id.tv_strSubmit);
        tv_fenchengState = (TextView) findViewById(R.id.tv_fenchengState);
        layout_preview = findViewById(R.id.layout_preView);
        layout_delete = findViewById(R.id.layout_delete);
        layout_share = findViewById(R.id.layout_share);
        layout_submit = findViewById(R.id.layout_submit);

        // Kept only as a local, for the click loop at the end of this method.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

        tv_upDownService = (TextView) findViewById(R.id.tv_upDownService);
        layout_upDownService = findViewById(R.id.layout_upDownService);

        layout_referralmypatient = (RelativeLayout) findViewById(R.id.layout_referralmypatient);
        layout_referralincomedetails = (RelativeLayout) findViewById(R.id.layout_referralincomedetails);
        layout_referralhistoricalrecords = (RelativeLayout) findViewById(R.id.layout_referralhistoricalrecords);

        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setOnClickListener(this);
        }

    }

    /**
     * Reads service_type, then either the clinic or the doctor bean, then serviceBean and type
     * (default 2). serviceBean must be present, because its name goes straight into tv_title.
     */
    public void getIntentData() {
        if (getIntent() != null) {
            // Any value other than CLINIC_SERVICE, including a missing extra, falls into the
            // doctor branch.
            service_type = getIntent().getIntExtra(SERVICE_TYPE, DOCTOR_SERVICE);
            if (service_type == CLINIC_SERVICE) {
                clinicBean = (ClinicBean) getIntent().getSerializableExtra("clinicBean");
            } else {
                doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
            }
            serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
            tv_title.setText(serviceBean.getService_name());
            type = getIntent().getIntExtra("type", 2);
        }
    }

    @Override
    protected void initView() {
        if (serviceBean != null) {
            // service_id 0 is the only case that shows the avatar and the editable name row, and
            // loads the avatar URL when one is set.
            if (serviceBean.getService_id() == 0) {
                img_servcie.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_serviceName).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(serviceBean.getService_avatar())) {
                    ImageLoader.getInstance().displayImage(serviceBean.getService_avatar(), img_servcie);
                }
                tv_serviceName.setText(serviceBean.getService_name());
            } else if (serviceBean.getService_id() == 2) {
                // service_id 2 changes only one thing: the delete row is hidden.
                RelativeLayout layout_deletePatinet = (RelativeLayout) findViewById(R.id.layout_delete);
                layout_deletePatinet.setVisibility(View.GONE);
            } else if (serviceBean.getService_id() == 3 || serviceBean.getService_id() == 6
                    || serviceBean.getService_id() == 7) {

                // Ids 3, 6 and 7 all lose address, description, preview, share and delete, relabel
                // the time row, and show the toggle row. Only ids 3 and 7 get the extra steps
                // below.
                RelativeLayout layoutAddress = (RelativeLayout) findViewById(R.id.layout_address);
                layoutAddress.setVisibility(View.GONE);

                RelativeLayout layoutdes = (RelativeLayout) findViewById(R.id.layout_setServiceDes);
                layoutdes.setVisibility(View.GONE);

                RelativeLayout layout_preView = (RelativeLayout) findViewById(R.id.layout_preView);
                layout_preView.setVisibility(View.GONE);

                TextView textView = (TextView) findViewById(R.id.tv_strTime);
                textView.setText(getString(R.string.str_timeofappointment));

                RelativeLayout layoutShare = (RelativeLayout) findViewById(R.id.layout_share);
                layoutShare.setVisibility(View.GONE);

                RelativeLayout layout_upDownService = (RelativeLayout) findViewById(R.id.layout_upDownService);
                layout_upDownService.setVisibility(View.VISIBLE);

                RelativeLayout layout_delete = (RelativeLayout) findViewById(R.id.layout_delete);
                layout_delete.setVisibility(View.GONE);

                // Id 3 hides the info text, submit and time rows, shows the prompt block and the
                // dividend row, and takes its prompt from a string resource.
                if (serviceBean.getService_id() == 3) {
                    TextView textView1 = (TextView) findViewById(R.id.tv_info);
                    textView1.setVisibility(View.GONE);

                    RelativeLayout layout_submit = (RelativeLayout) findViewById(R.id.layout_submit);
                    layout_submit.setVisibility(View.GONE);

                    LinearLayout layout_videoservice_parent = (LinearLayout) findViewById(R.id.layout_videoservice_parent);
                    layout_videoservice_parent.setVisibility(View.VISIBLE);

                    TextView tv_top_prompt = (TextView) findViewById(R.id.tv_top_prompt);
                    tv_top_prompt.setText(getString(R.string.str_videoservice_top_prompt));

                    RelativeLayout layout_time = (RelativeLayout) findViewById(R.id.layout_time);
                    layout_time.setVisibility(View.GONE);

                    RelativeLayout layout_divideinto = (RelativeLayout) findViewById(R.id.layout_divideinto);
                    layout_divideinto.setVisibility(View.VISIBLE);
                }
                // Id 7 repeats the id 3 steps exactly; the only difference is that its prompt text
                // is written inline instead of coming from a resource.
                if (serviceBean.getService_id() == 7) {
                    TextView textView1 = (TextView) findViewById(R.id.tv_info);
                    textView1.setVisibility(View.GONE);

                    RelativeLayout layout_submit = (RelativeLayout) findViewById(R.id.layout_submit);
                    layout_submit.setVisibility(View.GONE);

                    LinearLayout layout_videoservice_parent = (LinearLayout) findViewById(R.id.layout_videoservice_parent);
                    layout_videoservice_parent.setVisibility(View.VISIBLE);

                    TextView tv_top_prompt = (TextView) findViewById(R.id.tv_top_prompt);
                    tv_top_prompt.setText("用户可以与您进行一对一的在线语音咨询，您将通过语音的方式与向您发起语音邀请的用户进行交流。");

                    RelativeLayout layout_time = (RelativeLayout) findViewById(R.id.layout_time);
                    layout_time.setVisibility(View.GONE);

                    RelativeLayout layout_divideinto = (RelativeLayout) findViewById(R.id.layout_divideinto);
                    layout_divideinto.setVisibility(View.VISIBLE);
                }
            } else if (serviceBean.getService_id() == 4) {// 咨询服务
                // Id 4 hides time, address, description, preview, share, submit, delete and the
                // info text, and shows the toggle row and the prompt block. It keeps the price row
                // and does not change the dividend row.
                RelativeLayout layout_time = (RelativeLayout) findViewById(R.id.layout_time);
                layout_time.setVisibility(View.GONE);

                RelativeLayout layout_address = (RelativeLayout) findViewById(R.id.layout_address);
                layout_address.setVisibility(View.GONE);

                RelativeLayout layout_setServiceDes = (RelativeLayout) findViewById(R.id.layout_setServiceDes);
                layout_setServiceDes.setVisibility(View.GONE);

                RelativeLayout layout_preView = (RelativeLayout) findViewById(R.id.layout_preView);
                layout_preView.setVisibility(View.GONE);

                RelativeLayout layout_share = (RelativeLayout) findViewById(R.id.layout_share);
                layout_share.setVisibility(View.GONE);

                RelativeLayout layout_submit = (RelativeLayout) findViewById(R.id.layout_submit);
                layout_submit.setVisibility(View.GONE);

                RelativeLayout layout_delete = (RelativeLayout) findViewById(R.id.layout_delete);
                layout_delete.setVisibility(View.GONE);

                RelativeLayout layout_upDownService = (RelativeLayout) findViewById(R.id.layout_upDownService);
                layout_upDownService.setVisibility(View.VISIBLE);

                TextView textView1 = (TextView) findViewById(R.id.tv_info);
                textView1.setVisibility(View.GONE);

                LinearLayout layout_videoservice_parent = (LinearLayout) findViewById(R.id.layout_videoservice_parent);
                layout_videoservice_parent.setVisibility(View.VISIBLE);

                TextView tv_top_prompt = (TextView) findViewById(R.id.tv_top_prompt);
                tv_top_prompt.setText(getString(R.string.str_graphicconsultation_top_prompt));
            } else if (serviceBean.getService_id() == 5) {// 转诊服务
                // Id 5 also hides the price and dividend rows. Besides the toggle row and the
                // prompt block, it is the only case that shows the three referral rows.
                RelativeLayout layout_money = (RelativeLayout) findViewById(R.id.layout_money);
                layout_money.setVisibility(View.GONE);

                RelativeLayout layout_time = (RelativeLayout) findViewById(R.id.layout_time);
                layout_time.setVisibility(View.GONE);

                RelativeLayout layout_address = (RelativeLayout) findViewById(R.id.layout_address);
                layout_address.setVisibility(View.GONE);

                RelativeLayout layout_setServiceDes = (RelativeLayout) findViewById(R.id.layout_setServiceDes);
                layout_setServiceDes.setVisibility(View.GONE);

                RelativeLayout layout_divideinto = (RelativeLayout) findViewById(R.id.layout_divideinto);
                layout_divideinto.setVisibility(View.GONE);

                RelativeLayout layout_preView = (RelativeLayout) findViewById(R.id.layout_preView);
                layout_preView.setVisibility(View.GONE);

                RelativeLayout layout_share = (RelativeLayout) findViewById(R.id.layout_share);
                layout_share.setVisibility(View.GONE);

                RelativeLayout layout_submit = (RelativeLayout) findViewById(R.id.layout_submit);
                layout_submit.setVisibility(View.GONE);

                TextView textView1 = (TextView) findViewById(R.id.tv_info);
                textView1.setVisibility(View.GONE);

                RelativeLayout layout_upDownService = (RelativeLayout) findViewById(R.id.layout_upDownService);
                layout_upDownService.setVisibility(View.VISIBLE);

                LinearLayout layout_videoservice_parent = (LinearLayout) findViewById(R.id.layout_videoservice_parent);
                layout_videoservice_parent.setVisibility(View.VISIBLE);

                TextView tv_top_prompt = (TextView) findViewById(R.id.tv_top_prompt);
                tv_top_prompt.setText(getString(R.string.str_referral_top_prompt));

                RelativeLayout layout_delete = (RelativeLayout) findViewById(R.id.layout_delete);
                layout_delete.setVisibility(View.GONE);

                layout_referralmypatient.setVisibility(View.VISIBLE);
                layout_referralhistoricalrecords.setVisibility(View.VISIBLE);
                layout_referralincomedetails.setVisibility(View.VISIBLE);
            }

            // Only id 0 appends a unit. For example, with id 0 the label reads the price, then 元/,
            // then the unit; any other id gives the price and 元 alone.
            tv_price.setText(serviceBean.getService_id() == 0 ? serviceBean.getPrice() + "元/" + serviceBean.getUnit()
                    : serviceBean.getPrice() + "元");

            // Publish 15 or 20, or service_id 3, 4, 5 or 7, allows the online toggle. Every other
            // state hides the toggle and shows the offline share hint instead.
            if (serviceBean.getPublish() == 15
                    || serviceBean.getPublish() == 20
                    || serviceBean.getService_id() == 3
                    || serviceBean.getService_id() == 7
                    || serviceBean.getService_id() == 4
                    || serviceBean.getService_id() == 5
                    ) {
                // Online: the share hint is hidden. The text set after hiding stays invisible
                // until a later call shows the view again.
                if (serviceBean.getOnline() == 1) {// 1 上线 0 下线
                    tv_share.setVisibility(View.GONE);
                    tv_share.setText(R.string.str_cannot_share);
                    tv_upDownService.setText(R.string.str_down_service);
                } else {
                    // Offline: only services outside ids 3, 4, 5 and 7 show the offline share
                    // hint. Those four ids leave tv_share exactly as it was.
                    if (!(serviceBean.getService_id() == 3
                            || serviceBean.getService_id() == 7
                            || serviceBean.getService_id() == 4
                            || serviceBean.getService_id() == 5)) {
                        tv_share.setVisibility(View.VISIBLE);
                        tv_share.setText(R.string.str_cannot_share_offLine);
                    }
                    tv_upDownService.setText(R.string.str_up_service);
                }
                // Overrides whatever visibility the id branches above gave this row, so this
                // condition alone decides whether the toggle is shown.
                layout_upDownService.setVisibility(View.VISIBLE);

            } else {
                layout_upDownService.setVisibility(View.GONE);
                tv_share.setText(R.string.str_cannot_share_offLine);
                tv_share.setVisibility(View.VISIBLE);
            }
            // The text for each publish code comes from ServiceBean.setStateText, not from this
            // class.
            ServiceBean.setStateText(getResources(), serviceBean.getPublish(), tv_state);

            if (serviceBean.getService_times() != null && serviceBean.getService_times().size() > 0) {
                tv_timeState.setText(R.string.str_hasSet);
            } else {
                tv_timeState.setText(R.string.str_notSet);
            }

            // When only the region fields are filled and the address is empty, the label shows the
            // empty address rather than "not set".
            if (TextUtils.isEmpty(serviceBean.getCountry()) && TextUtils.isEmpty(serviceBean.getDistrict())
                    && TextUtils.isEmpty(serviceBean.getProvince()) && TextUtils.isEmpty(serviceBean.getCity())
                    && TextUtils.isEmpty(serviceBean.getAddress())) {
                tv_addressState.setText(R.string.str_notSet);
            } else {
                tv_addressState.setText(serviceBean.getAddress());
            }

            if (serviceBean.getDividend() != null && serviceBean.getDividend().size() > 0) {
                tv_fenchengState.setText(R.string.str_hasSet);
            } else {
                tv_fenchengState.setText(R.string.str_notSet);
            }

            if (TextUtils.isEmpty(serviceBean.getDescriptions()) && TextUtils.isEmpty(serviceBean.getImages())) {
                tv_serviceDes.setText(R.string.str_notSet);
            } else {
                tv_serviceDes.setText(R.string.str_hasSet);
            }
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        layout_preview.setOnClickListener(this);
        layout_delete.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        layout_submit.setOnClickListener(this);
        img_servcie.setOnClickListener(this);
        findViewById(R.id.layout_serviceName).setOnClickListener(this);
        layout_upDownService.setOnClickListener(this);
    }

    /**
     * EventBus delivers ServiceBean posts here on the main thread. The posted bean replaces the
     * local reference, and initView reapplies visibility and labels from it.
     */
    public void onEventMainThread(ServiceBean serviceBean) {
        this.serviceBean = serviceBean;
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_service:
                showSelectImgDialog();
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.layout_money:
                // The price editor receives doctorBean, which is null for clinic services.
                intent = new Intent(this, PriceActivity.class);
                intent.putExtra("serviceBean", serviceBean);
                intent.putExtra("doctorBean", doctorBean);
                startActivity(intent);
                break;
            case R.id.layout_share:
                // Runs before the eligibility check so that typestr is current, but an already
                // built shareDialog keeps the typestr from its first construction.
                setTypestr();
                // Sharing needs publish 15 or 20 and online 1. A missing publish state gives the
                // cannot-share toast, and an offline service gives the offline toast.
                if (serviceBean != null
                        && (serviceBean.getPublish() == 15 || serviceBean.getPublish() == 20)) {
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(
                                this,
                                "这是我开设的"
                                        + serviceBean.getService_name()
                                        + "服务，欢迎大家关注并推荐给其他好友！ 查看详情：http://app.example/preview/service/"
                                        + serviceBean.getId() + " 【示例健康】", typestr);
                    }
                    if (serviceBean.getOnline() == 1) {
                        shareDialog.show();
                    } else {
                        ToastUtils.showMessage(getString(R.string.str_cannot_share_offLine),
                                getApplicationContext());
                    }

                } else {
                    ToastUtils.showMessage(getString(R.string.str_cannot_share), getApplicationContext());
                }
                break;
            case R.id.layout_serviceName:
                Intent intentSetName = new Intent(this, UpdateServiceNameActivity.class);
                intentSetName.putExtra("serviceBean", serviceBean);
                startActivity(intentSetName);
                break;
            case R.id.layout_time:
                intent = new Intent(this, AppointmentSelectTimeActivity.class);
                intent.putExtra("serviceBean", serviceBean);
                // the time screen saves a doctor's service (2) or a clinic's (1) the same way as this screen
                intent.putExtra("service_type", service_type);
                startActivity(intent);
                break;
            case R.id.layout_address:
                intent = new Intent(this, LocationActivity.class);
                // Passes the fixed type 2, whereas the description screen receives this screen's
                // own type value.
                intent.putExtra("type", 2);
                intent.putExtra("serviceBean", serviceBean);
                startActivity(intent);
                break;

            case R.id.layout_setServiceDes:
                intent = new Intent(this, SetServiceDescriptionActivity.class);
                intent.putExtra("serviceBean", serviceBean);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.layout_divideinto:
                // loginType "1" opens the broker dividend screen with service_type 1; any other
                // value, including null, opens the doctor screen. Both screens receive doctorBean
                // and serviceBean.
                if ("1".equals(MyApplication.getInstance().loginType)) {
                    intent = new Intent(this, BrokersDivideIntoSetupActivity.class);
                    intent.putExtra("service_type", 1);
                } else {
                    intent = new Intent(this, DoctorDivideIntoSetupActivity.class);
                }
                intent.putExtra("doctorBean", doctorBean);
                intent.putExtra("serviceBean", serviceBean);
                startActivity(intent);
                break;
            case R.id.layout_referralmypatient:
                intent = new Intent(this, ReferralSelectPatientActivity.class);
                intent.putExtra("serviceBean", serviceBean);
                // Request code 95 is checked in onActivityResult: a result extra isOrderSuccess
                // set to true closes this screen.
                startActivityForResult(intent, 95);
                break;
            case R.id.layout_referralhistoricalrecords:
                intent = new Intent(this, ReferralHistoricalrecordsActivity.class);
                intent.putExtra("doctorBean", doctorBean);
                intent.putExtra("serviceBean", serviceBean);
                startActivity(intent);
                break;
            case R.id.layout_referralincomedetails:
                intent = new Intent(this, ReferralIncomeDetailsActivity.class);
                intent.putExtra("doctorBean", doctorBean);
                intent.putExtra("serviceBean", serviceBean);
                startActivity(intent);
                break;
            case R.id.layout_preView:// 预览
                // Counts the preview event first, then opens a web view on the service's preview
                // page, using the record id as the last path segment.
                tongjiPreView();
                intent = new Intent(this, PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_serviceInfo));
                String url = "http://app.example/preview/service/" + serviceBean.getId();
                intent.putExtra("url", url);
                // strEnable is empty only when publish is 15; every other publish code passes the
                // cannot-share text.
                intent.putExtra(
                        "strEnable",
                        (serviceBean.getPublish() == 15 ? "" : getString(R.string.str_cannot_share)));
                intent.putExtra(
                        "shareContent",
                        "这是我开设的"
                                + serviceBean.getService_name() + "服务，欢迎大家关注并推荐给其他好友！ 查看详情："
                                + url + " 【示例健康】");
                startActivity(intent);
                break;
            case R.id.layout_submit:// 申请上线
                // Publish 15 gets the update prompt and any other code the confirm-submit prompt.
                // The publish remark is passed as resultDescription.
                tongjiSubmit();
                Intent intent2 = new Intent(this, AuditingRresultActivity.class);
                intent2.putExtra("type", AuditingRresultActivity.EDITSERVICE);
                intent2.putExtra("publish", serviceBean.getPublish());
                if (serviceBean.getPublish() == 15) {
                    intent2.putExtra("tipcontent", getString(R.string.str_apply_update_prompt));
                } else {
                    intent2.putExtra("tipcontent", getString(R.string.str_confirmSubmit));
                }
                intent2.putExtra("resultDescription", serviceBean.getPublish_remark());
                intent2.putExtra("serviceBean", serviceBean);
                startActivity(intent2);
                break;
            case R.id.layout_upDownService:
                // The dividend check runs in both directions, so an id 4 service with no dividend
                // entries can be neither put online nor taken down. Otherwise the local online
                // flag is flipped before updateServiceInfo sends the bean.
                if ((serviceBean.getDividend() == null || serviceBean.getDividend().size() == 0)
                        && serviceBean.getService_id() == 4) {
                    ToastUtils.showMessage("服务分成未设置，不能上线", getApplicationContext());
                } else {
                    if (serviceBean.getOnline() == 1) {
                        serviceBean.setOnline(0);
                        // The take-down event is counted only on the online-to-offline transition;
                        // putting a service online counts nothing.
                        tongjiDownService();
                    } else {
                        serviceBean.setOnline(1);
                    }
                    updateServiceInfo();
                }
                break;
            case R.id.layout_delete:
                tongjiDelete();
                // The dialog is built once with a hidden message and a left-aligned title. Only
                // its OK button reaches deleteService.
                if (deleteDialog == null) {
                    deleteDialog = new IOSAlertDialog(this);
                    deleteDialog.setShowMsg(false);
                    deleteDialog.setPrompt_content_value("");
                    deleteDialog.builder().setTitle(getString(R.string.str_isDeleteService)).
                            setMsg("").setTitleGravity(Gravity.LEFT)
                            .setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteService();
                                }
                            }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                deleteDialog.show();
                break;
            default:
                break;
        }
    }

    // 根据登录身份和服务名设置分享类型
    private void setTypestr() {
        // Login type "1" uses the 医生 prefix and any other value uses 诊所. Only exact matches of the
        // four names change typestr; for example, a service named 约诊 under login "1" yields 医生约诊.
        if (MyApplication.getInstance().loginType.equals("1")) {
            if ("约诊".equals(serviceBean.getService_name())) {
                typestr = "医生约诊";
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                typestr = "医生健康";
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                typestr = "医生视频";
            } else if ("音频服务".equals(serviceBean.getService_name())) {
                typestr = "医生音频";
            }
        } else {
            if ("约诊".equals(serviceBean.getService_name())) {
                typestr = "诊所约诊";
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                typestr = "诊所健康";
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                typestr = "诊所视频";
            } else if ("音频服务".equals(serviceBean.getService_name())) {
                typestr = "诊所音频";
            }
        }
    }


    private void tongjiDelete() {
        // Counts a delete event through UmengUtil, keyed by login type and service name. Only
        // three names map to an event id; any other name records nothing.
        if (MyApplication.getInstance().loginType.equals("1")) {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "110");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "120");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "130");
            }
        } else {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "51");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "61");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "71");
            }
        }
    }

    private void tongjiPreView() {
        // Same mapping pattern as tongjiDelete but with the preview event ids; it is called from
        // the preview row before the web view opens.
        if (MyApplication.getInstance().loginType.equals("1")) {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "102");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "112");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "122");
            }
        } else {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "43");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "53");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "63");
            }
        }
    }

    private void tongjiSubmit() {
        // Same mapping pattern with the submit event ids; it is called from the submit row before
        // the auditing screen opens.
        if (MyApplication.getInstance().loginType.equals("1")) {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "108");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "118");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "128");
            }
        } else {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "49");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "59");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "69");
            }
        }
    }

    /**
     * 下架埋点
     */
    public void tongjiDownService() {
        // Same name and login mapping as the other counters. Its only caller is the toggle branch
        // that sets online from 1 to 0.
        if (MyApplication.getInstance().loginType.equals("1")) {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "109");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "119");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "129");
            }
        } else {
            if ("约诊".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "50");
            } else if ("健康顾问".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "60");
            } else if ("视频服务".equals(serviceBean.getService_name())) {
                UmengUtil.count(EditServiceActivity.this, "70");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match onCreate. httpRequest is assigned only by
        // deleteService, so only a pending delete is cancelled here; update calls and the upload
        // thread are not.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }

    /**
     * Sends the whole serviceBean, with the login access token, through updateDoctorService for
     * doctor and clinic services alike. On success it toasts, falls back to a default avatar when
     * none is set, posts the integer 103 on EventBus and reruns initView.
     */
    public void updateServiceInfo() {
        showLoadingDialog();
        ResponseCallback<ServiceBean> responseCallback = new ResponseCallback<ServiceBean>(
                new TypeToken<JsonBean<ServiceBean>>() {
                }.getType()) {

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                // finish() sits in onRequestFinish, so the screen closes after every save,
                // successful or not.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }

            @Override
            public void onSuccess(ServiceBean obj) {
                ToastUtils.showMessage(getString(R.string.str_updateSuccess), getApplicationContext());
                if (TextUtils.isEmpty(serviceBean.getService_avatar())) {
                    img_servcie.setImageResource(R.drawable.clinic_100);
                }
                // Posts a boxed Integer, so only subscribers that take Integer events receive it.
                EventBus.getDefault().post(103);
                initView();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(getString(R.string.str_updateFail), getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                // Shows the server message when one is given, and the generic update-failed text
                // otherwise.
                ToastUtils
                        .showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_updateFail) : msg,
                                getApplicationContext());
            }
        };

        NetworkTask.getInstance().updateDoctorService(serviceBean,
                MyApplication.getInstance().loginBean.getAccess_token(), responseCallback);
    }

    /**
     * Cancels any earlier delete first, so at most one delete request stays tracked in
     * httpRequest. The endpoint is chosen by service_type: the clinic endpoint takes the id as is,
     * and the doctor endpoint takes it as a string.
     */
    public void deleteService() {
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        showLoadingDialog();
        ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(new TypeToken<JsonBean>() {
        }.getType()) {

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                // dialog is non-null here, because showLoadingDialog created it before the request
                // started.
                dialog.dismiss();
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg,
                        getApplicationContext());
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(getString(R.string.str_doSomeThingFail), getApplicationContext());
            }

            @Override
            public void onSuccess(Object obj) {
                ToastUtils
                        .showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                // Clinic deletes post a ClinicServiceEvent with value 1 and doctor deletes post
                // the integer 100; in both cases this screen then finishes. A failed delete only
                // toasts and leaves the screen open.
                if (service_type == CLINIC_SERVICE) {
                    EventBus.getDefault().post(new ClinicServiceEvent(1));
                } else {
                    EventBus.getDefault().post(100);
                }
                finish();
            }
        };

        if (service_type == CLINIC_SERVICE) {
            httpRequest = NetworkTask.getInstance().deleteClinicService(serviceBean.getId(), responseCallback);
        } else {
            httpRequest = NetworkTask.getInstance().deleteService(serviceBean.getId() + "", responseCallback);
        }
    }

    public void showSelectImgDialog() {
        // The sheet is built once. Both of its items start activities whose results come back
        // through onActivityResult, where request code 2 (camera) and 1 (gallery) each lead to a
        // crop.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            {
                                // The camera writes its photo to photo.png under
                                // CacheUtil.getSDPath. Crop and upload later read that same fixed
                                // path, so it must not change in only one place.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 下面这句指定调用相机拍照后的照片存储的路径
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(CacheUtil.getSDPath(getApplicationContext()),
                                                "photo.png")));
                                startActivityForResult(intent, 2);
                            }
                        }
                    })
                    .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 1);
                        }
                    }).builder();

            // Colours the sheet's cancel entry green once, when the sheet is first built.
            actionSheetDialog.setCancelColor(getResources().getColor(R.color.green));
        }
        actionSheetDialog.show();
    }

    public void showLoadingDialog() {
        // Creates the spinner lazily and shows it only if it is hidden, so calling this twice
        // leaves a single dialog on screen.
        if (dialog == null) {
            dialog = DefineCustomProgressDialog.createDialog(this).setMessage(getString(R.string.str_loading));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Asks the platform crop activity for a 1:1 crop scaled to 200 by 200. With return-data true,
     * the bitmap comes back in the result extras under "data", which request code 3 reads.
     */
    public void caijian(Uri mUri) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(mUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Uploads the cropped photo.png on a new thread, together with the access token. Progress
     * messages (what 99) and one final message (what 0 with the result data, or what 1) go to the
     * Handler, which updates the UI on the main thread.
     */
    public void uploadImage() {
        if (customProgressDialog == null) {
            customProgressDialog = DefineCustomProgressDialog.createDialog(this).setMessage("正在上传图片");
        }
        customProgressDialog.show();
        customProgressDialog.setMessage("0%");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Created before the try so that the finally block always has a final message to
                // send, whatever happens inside.
                Message message = new Message();
                String result = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
                    result = HttpUtils
                            .uploadFileWithProgress(
                                    "http://app.example/api/image/upload",
                                    "image",
                                    params,
                                    new File(CacheUtil.getSDPath(getApplicationContext())
                                            + File.separator + "photo.png"),
                                    new ProgressOutHttpEntity.ProgressListener() {
                                        @Override
                                        public void transferred(long transferedBytes) {
                                            LogUtil.i("Progress", "Progress  " + transferedBytes);
                                            Message message = new Message();
                                            message.what = 99;
                                            // The byte count is cast to int; counts beyond
                                            // Integer.MAX_VALUE would wrap.
                                            message.arg1 = (int) transferedBytes;
                                            handler.sendMessage(message);
                                        }
                                    });
                    // An empty response, a status other than the string "200", and any exception
                    // all end as what 1.
                    if (!TextUtils.isEmpty(result)) {
                        LogUtil.i("", result);
                        JsonBean<UploadImgBean> jsonBean = new Gson().fromJson(result, UploadImgBean.class);
                        if ("200".equals(jsonBean.getStatus())) {
                            message.obj = jsonBean.getData();
                            message.what = 0;// 上传成功
                        } else {
                            message.what = 1;// 上传失败
                        }
                    } else {
                        message.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 1;
                } finally {
                    // Sent from finally, so the Handler gets exactly one final message per upload,
                    // even after an exception.
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Cropped avatar from request code 3. It is saved over photo.png and shown before the upload
     * starts.
     */
    private Bitmap bitmap;

    private ActionSheetDialog actionSheetDialog;

    /**
     * Assigned only by deleteService; onDestroy and deleteService cancel it.
     */
    private HttpRequest httpRequest;

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity,
     * and handleMessage runs there. This lets the upload thread update views safely through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // what 0 stores the returned image link on the bean, then saves the whole bean.
                // Because updateServiceInfo finishes the activity when its request ends, a
                // successful upload also closes the screen.
                serviceBean.setService_avatar(((UploadImgBean) msg.obj).getImage_href());
                updateServiceInfo();
                customProgressDialog.dismiss();
            } else if (msg.what == 99) {
                // Shows msg.arg1, the transferred byte count from the progress listener, followed
                // by a percent sign.
                customProgressDialog.setMessage("上传进度:" + msg.arg1 + "%");
            } else {
                ToastUtils.showMessage("上传图片失败", getApplicationContext());
                customProgressDialog.dismiss();
            }
        };
    };

    /**
     * Request 95 is checked first, regardless of resultCode. Then, only on RESULT_OK: 1 crops the
     * picked URI, 2 crops photo.png, and 3 saves the cropped bitmap and uploads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                if (requestCode == 95) {
                    boolean isOrderSuccess = bundle.getBoolean("isOrderSuccess");
                    if (isOrderSuccess) {
                        finish();
                    }
                }
            }
            // Any exception in the steps below, such as a null data on request 1 or 3, ends in the
            // catch block's "pick again" toast.
            if (resultCode == RESULT_OK) {// 只有返回数据才处理
                switch (requestCode) {
                    case 1:
                        Uri pathUri = data.getData();
                        caijian(pathUri);
                        break;
                    case 2:
                        String filePath = CacheUtil.getSDPath(getApplicationContext()) + File.separator
                                + "photo.png";
                        caijian(Uri.fromFile(new File(filePath)));
                        break;
                    case 3:
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            bitmap = bundle.getParcelable("data");
                            PictureUtils.getSmallBitmap(PictureUtils.bitmapToString(bitmap), 200, 200);
                            // Overwrites photo.png with the cropped bitmap, so uploadImage, which
                            // reads that fixed path, sends the cropped image rather than the
                            // camera original.
                            PictureUtils.saveBitmap(bitmap, CacheUtil.getSDPath(getApplicationContext())
                                    + File.separator + "photo.png", false);
                            img_servcie.setImageBitmap(bitmap);
                            uploadImage();
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage("图片获取失败，请重新选择", getApplicationContext());
        }
    }
}
