/*
 * Shows a management screen for the clinic held in the application singleton's clinicBean, fills
 * its rows with status labels, and sends each row tap to an editing screen, a preview, a share
 * dialog or the audit screen. onCreate registers with EventBus, binds the views, fills them in
 * initView and then attaches listeners, in that order, because each step uses the views the one
 * before it bound. An Integer event of 105 reruns initView so the labels pick up changes made on
 * other screens. The numeric publish status decides the status label, and it also gates avatar and
 * phone editing and sharing.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.AuditingRresultActivity;
import com.meldenor.app2.activity.ui.LocationActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.ServicesActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorTreatmentcourseActivity;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.Project;
import com.meldenor.app2.widget.AutoChangeColorImageView;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 诊所管理界面
 */
public class ClinicManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first share tap and then reused, so the dialog keeps the text from that first
     * call even if shareContent is rebuilt later.
     */
    private ShareDialog shareDialog;
    private TextView tv_title;
    private AutoChangeColorImageView ib_back;
    private ImageView account_image_header;
    private RelativeLayout rl_clinic_type,rl_clinic_name,rl_clinic_identification,rl_service_phone,rl_clinic_project,rl_clinic_introduction,rl_clinic_location,rl_clinic_service,rl_clinic_preview,rl_clinic_submit;

    private TextView tv_clinic_type,tv_clinic_name,tv_clinic_identification,tv_service_phone,tv_clinic_project,tv_clinic_introduction,tv_clinic_location,tv_clinic_submit,tv_description;
    private TextView tv_manager_count;
    private Context context;
    /**
     * Static, so every instance of this screen shares one options object, built lazily by
     * getOptions.
     */
    private static DisplayImageOptions options;
    private Intent intent;
    /**
     * Re-read from MyApplication on each initView. Every click handler except back reads it
     * directly, so they depend on initView having found a non-null bean.
     */
    private ClinicBean clinicBean;
    /**
     * Cached from the bean so the introduction row can show set/unset and pass the full text to
     * its editor.
     */
    private String descriptions;
    private RelativeLayout rl_clinic_share;
    private RelativeLayout rl_clinic_managers;
    /**
     * Assigned only in initView once a non-null bean is found; the preview and share rows both
     * read it.
     */
    private String shareContent;//分享的内容
    private TextView tv_clinic_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clinic_manage);
        // Registration makes onEventMainThread receive posted Integer codes; onDestroy removes it,
        // so it must stay paired with the unregister there.
        EventBus.getDefault().register(this);
        // Views must be bound before initView and initListener touch them, otherwise those calls
        // would hit null fields.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (AutoChangeColorImageView) findViewById(R.id.ib_back);
        account_image_header = (ImageView) findViewById(R.id.account_image_header);
        rl_clinic_type = (RelativeLayout) findViewById(R.id.rl_clinic_type);//诊所类型
        rl_clinic_name = (RelativeLayout) findViewById(R.id.rl_clinic_name);//诊所名称
        rl_clinic_identification= (RelativeLayout) findViewById(R.id.rl_clinic_identification);//诊所认证
        rl_service_phone = (RelativeLayout) findViewById(R.id.rl_service_phone);//服务电话
        rl_clinic_project= (RelativeLayout) findViewById(R.id.rl_clinic_project);//诊所项目
        rl_clinic_introduction = (RelativeLayout) findViewById(R.id.rl_clinic_introduction);//诊所简介
        rl_clinic_location = (RelativeLayout) findViewById(R.id.rl_clinic_location);//地址
        rl_clinic_service = (RelativeLayout) findViewById(R.id.rl_clinic_service);//服务详情
        rl_clinic_preview = (RelativeLayout) findViewById(R.id.rl_clinic_preview);//预览

        tv_clinic_type = (TextView) findViewById(R.id.tv_clinic_type);//诊所类型
        tv_clinic_name = (TextView) findViewById(R.id.tv_clinic_name);//诊所名称
        tv_clinic_identification= (TextView) findViewById(R.id.tv_clinic_identification);//诊所认证
        tv_service_phone = (TextView) findViewById(R.id.tv_service_phone);//服务电话
        tv_clinic_project= (TextView) findViewById(R.id.tv_clinic_project);//诊所项目
        tv_clinic_introduction= (TextView) findViewById(R.id.tv_clinic_introduction);//诊所简介
        tv_clinic_location= (TextView) findViewById(R.id.tv_clinic_location);//地址
        tv_clinic_submit= (TextView) findViewById(R.id.tv_clinic_submit);//提交审核
        rl_clinic_submit= (RelativeLayout) findViewById(R.id.rl_clinic_submit);
        tv_description= (TextView) findViewById(R.id.tv_description);
        rl_clinic_share= (RelativeLayout) findViewById(R.id.rl_clinic_share);//分享
        rl_clinic_managers= (RelativeLayout) findViewById(R.id.rl_clinic_managers);//多管理员
        tv_manager_count= (TextView) findViewById(R.id.tv_manager_count);
        tv_clinic_share= (TextView) findViewById(R.id.tv_clinic_share);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_clinic_manage));
        // Kept so the intents built in onClick have a Context; it is set here rather than in
        // findViewById.
        context = this;
        // Reading the singleton on every call lets the 105 event refresh the screen with whatever
        // the bean now holds.
        clinicBean= MyApplication.getInstance().clinicBean;
        if (clinicBean!=null){
            descriptions =clinicBean.getDescriptions();
            // Empty or missing values show "未设置" (not set) instead of a blank label.
            tv_clinic_name.setText(StringUtils.isEmpty(clinicBean.getName())?"未设置":clinicBean.getName());
            tv_service_phone.setText(StringUtils.isEmpty(clinicBean.getPhone())?"未设置":clinicBean.getPhone());
            // Only whether an introduction exists is shown here, not its text.
            tv_clinic_introduction.setText(StringUtils.isEmpty(descriptions)?"未设置":"已设置");
            tv_clinic_location.setText(StringUtils.isEmpty(clinicBean.getAddress())?"未设置":clinicBean.getAddress()+"");
            // The ID-verified flag picks certified versus editable, and the admin-verified flag
            // picks set/unset text; see setText.
            setText(clinicBean.getIdcardverified(),clinicBean.getAdminverified(),tv_clinic_identification);
            LogUtil.i("ClinicManageActivity","--clinicBean.getIdcardverified()--"+clinicBean.getIdcardverified());
            List<Project> projects = clinicBean.getProjects();
            // A null list and an empty list both count as not set.
            if (projects!=null&&projects.size()>0){
                tv_clinic_project.setText("已设置");
            }else {
                tv_clinic_project.setText("未设置");
            }
            // The admin count is shown with the unit "人" appended, e.g. 3 becomes "3人".
            tv_manager_count.setText(clinicBean.getAdmin_count()+"人");
            ImageLoader.getInstance().displayImage(clinicBean.getAvatar(),account_image_header, getOptions());
            setPublishState();
            // -1 marks an unset type; any other value goes through getClinicType, which returns an
            // empty string for codes outside 1 to 4.
            if (clinicBean.getType() == -1) {
                tv_clinic_type.setText("未设置");
            } else {
                tv_clinic_type.setText(getClinicType(clinicBean.getType()));
            }
        }

        // The share text embeds the clinic id, so nothing past this point runs without a bean.
        if (clinicBean == null) {
            return;
        }
        //已加入的医生名称
        String shareStr = getIntent().getStringExtra("str");

        //先判断是否为空 为空的话 直接显示下面的分享内容
        if (StringUtils.isEmpty(shareStr)) {
            // A missing or empty "str" extra produces the generic invitation text that names no
            // doctors.
            shareContent = "“我开设了一家云诊所，诚邀诸位医生朋友加盟我的医疗团队，欢迎大家关注！ 查看详情：http://app.clinicapp.example/preview/clinic/"+ clinicBean.getId()
                    + "【义大夫】";
         // 如果医生多于一个人
        } else if (shareStr.contains("、")) {
            // The enumeration comma "、" means several names were passed, so "等" (and others)
            // follows them, e.g. "张三、李四" becomes "张三、李四等医生…".
            shareContent = "我开设了一家云诊所，" + shareStr + "等医生都加入了我的医疗团队，诚邀诸位医生朋友加盟，欢迎大家关注！ 查看详情：http://app.clinicapp.example/preview/clinic/"+ clinicBean.getId()
                    + "【义大夫】";
        }else {
            // A single name is used as is, with no "等".
            shareContent = "我开设了一家云诊所，" + shareStr + "医生都加入了我的医疗团队，诚邀诸位医生朋友加盟，欢迎大家关注！ 查看详情：http://app.clinicapp.example/preview/clinic/"+ clinicBean.getId()
                    + "【义大夫】";
        }
    }

    /**
     * The content argument is used only when the dialog is first created; later calls show the
     * same dialog again.
     */
    private void share(String content) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, content, "诊所详情");
        }
        shareDialog.show();
    }


    /**
     * 返回诊所的类型
     */
    public String getClinicType(int type) {
        // Maps 1 to 诊所, 2 to 医院, 3 to 社康 and 4 to 机构; any other code, 0 included, falls through
        // and returns "".
        String s="";
        switch (type){
            case 1:
                s="诊所";
                break;
            case 2:
                s="医院";
                break;
            case 3:
                s="社康";
                break;
            case 4:
                s="机构";
                break;
        }
        return s;
    }

    /**
     * Status codes: 0 not reviewed, 5 under review, 10 rejected, 15 approved, 18 apply to modify,
     * 20 modification pending. Any other code leaves the label text and colour as they were.
     */
    private void setPublishState() {
        tv_description.setText(R.string.str_description);
        // Only case 15 hides tv_clinic_share; no other branch changes its visibility.
        switch (clinicBean.getPublish()){
            case 0:
                /**未审核*/
                tv_clinic_submit.setText(getString(R.string.str_noexamine));
                tv_clinic_submit.setTextColor(getResources().getColor(R.color.oldlace));
                break;
            case 5:
                /**审核中*/
                tv_clinic_submit.setText(getString(R.string.str_audit));
                tv_clinic_submit.setTextColor(getResources().getColor(R.color.orange));
                break;
            case 10:
                /**审核失败*/
                tv_clinic_submit.setText(getString(R.string.str_examine_fail));
                tv_clinic_submit.setTextColor(getResources().getColor(R.color.oldlace));
                break;
            case 15:
                /**审核成功*/
                tv_clinic_share.setVisibility(View.GONE);
                tv_clinic_submit.setText(getString(R.string.str_examine_success));
                tv_clinic_submit.setTextColor(getResources().getColor(R.color.green));
                break;
            case 18:
                /**申请修改*/
                tv_clinic_submit.setText(getString(R.string.str_apply_update));
                tv_clinic_submit.setTextColor(getResources().getColor(R.color.orange));
                break;
            case 20:
                /**申请修改中....*/
                tv_clinic_submit.setText(getString(R.string.str_apply_updating));
                tv_clinic_submit.setTextColor(getResources().getColor(R.color.orange));
                break;
        }
    }


    /**
     * The first argument is the ID-verified flag passed from initView. "1" shows the row as
     * certified, makes it unclickable and hides its child at index 2. Any other value restores
     * both, and the label reads "未设置" only when state is exactly "0"; a null state therefore shows
     * "已设置".
     */
    public  void setText(String publish, String state, TextView tv) {
        if ("1".equals(publish)) {
            tv.setText("认证通过");
            rl_clinic_identification.setClickable(false);
            rl_clinic_identification.getChildAt(2).setVisibility(View.INVISIBLE);
        } else {
            rl_clinic_identification.getChildAt(2).setVisibility(View.VISIBLE);
            rl_clinic_identification.setClickable(true);
            tv.setText("0".equals(state) ? "未设置" : "已设置");
        }
    }

    /**
     * EventBus calls this on the main thread for each posted Integer; only code 105 reloads the
     * screen, and all other codes are ignored.
     */
    public void onEventMainThread(Integer  code) {
        if (105 == code) {
            initView();
        }
    }



    /**
     * Builds the shared options on first use; later calls return the same object.
     */
    public static DisplayImageOptions getOptions() {
        if (options == null) {
            initOptions();
        }
        return options;
    }

    /**
     * One drawable serves as the loading, empty-URI and failure image; downloaded avatars are
     * cached on disc but not in memory.
     */
    public static void initOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.clinic_100) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.clinic_100)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.clinic_100)  //设置图片加载/解码过程中错误时候显示的图片
                .considerExifParams(true)   //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .cacheInMemory(false)    //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)      //设置下载的图片是否缓存在SD卡中
                .build();               //创建DisplayImageOptions 对象
    }


    @Override
    protected void initListener() {
        // Every clickable view routes to onClick, which dispatches on the view id.
        ib_back.setOnClickListener(this);
        account_image_header.setOnClickListener(this);
        rl_clinic_type.setOnClickListener(this);
        rl_clinic_name.setOnClickListener(this);
        rl_clinic_identification.setOnClickListener(this);
        rl_service_phone.setOnClickListener(this);
        rl_clinic_project.setOnClickListener(this);
        rl_clinic_introduction.setOnClickListener(this);
        rl_clinic_location.setOnClickListener(this);
        rl_clinic_service.setOnClickListener(this);
        rl_clinic_preview.setOnClickListener(this);
        rl_clinic_submit.setOnClickListener(this);
        rl_clinic_share.setOnClickListener(this);
        rl_clinic_managers.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.account_image_header://查看头像
                // While the status is under review (5) or approved (15), a toast replaces the
                // avatar editor; every other status opens it.
                if (clinicBean.getPublish() == 5) {
                    ToastUtils.showMessage(getString(R.string.str_update_verifying), getApplicationContext());
                } else  if (clinicBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "诊所"), getApplicationContext());
                } else{
                    intent = new Intent(this, ClinicIconDetailsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_clinic_type://诊所类型
                // The type screen gets no extras from here.
                Intent clinicTypeIntent = new Intent(this, SetClinicTypeActivity.class);
                startActivity(clinicTypeIntent);
                break;
            case R.id.rl_clinic_name://诊所名称
                intent = new Intent(context, ClinicNameActivity.class);
                intent.putExtra("clinic_name", clinicBean.getName());
                startActivity(intent);
                break;
            case R.id.rl_clinic_project://诊所项目
                intent = new Intent(context, DoctorTreatmentcourseActivity.class);
                intent.putExtra("type", DoctorTreatmentcourseActivity.CLINIC);
                // The bean goes through putExtra, so ClinicBean has to be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("clinicBean", clinicBean);
                startActivity(intent);
                break;
            case R.id.rl_clinic_identification://认证信息
                intent = new Intent(context, ClinicCertifificationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_clinic_managers://多管理员
                intent = new Intent(this, ClinicMultipleAdministratorActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_service_phone://服务电话
                // Same gate as the avatar: editing the phone is refused with a toast at status 5
                // or 15.
                if (clinicBean.getPublish() == 5) {
                    ToastUtils.showMessage(getString(R.string.str_update_verifying), getApplicationContext());
                } else  if (clinicBean.getPublish() == 15) {
                    ToastUtils.showMessage(getString(R.string.str_update_clinic, "诊所"), getApplicationContext());
                }  else{
                    intent = new Intent(context, ServicePhoneActivity.class);
                    intent.putExtra("service_phone", clinicBean.getPhone());
                    startActivity(intent);
                }
                break;
            case R.id.rl_clinic_introduction://诊所简介
                intent = new Intent(context, ClinicIntroductionActivity.class);
                intent.putExtra("description", descriptions);
                startActivity(intent);
                break;
            case R.id.rl_clinic_location://地址
                intent = new Intent(context, LocationActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("clinicBean",clinicBean);
                startActivity(intent);
                break;
            case R.id.rl_clinic_service://服务详情
                intent = new Intent(context, ServicesActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("clinic_id", clinicBean.getId());
                startActivity(intent);
                break;
            case R.id.rl_clinic_preview://预览
                // The argument "28" is the event id counted for this tap; the submit row counts
                // "29".
                UmengUtil.count(this, "28");
                intent = new Intent(context, PubWebViewActivity.class);
                intent.putExtra("title", "预览");
                intent.putExtra("url", "http://app.clinicapp.example/preview/clinic/"+clinicBean.getId());
                // Any status other than 15 passes a non-empty notice saying sharing is
                // unavailable. The share row below also accepts status 20, so the two rules
                // differ.
                intent.putExtra("strEnable", clinicBean.getPublish() != 15 ? "当前诊所尚未审核通过，无法分享" : "");
                intent.putExtra("shareContent",shareContent);
                startActivity(intent);
                break;
            case R.id.rl_clinic_share://分享
                // Sharing is allowed only when approved (15) or while a modification is pending
                // (20); every other status gets a toast.
                if (clinicBean.getPublish() == 15||clinicBean.getPublish()==20) {
                    share(shareContent);
                } else {
                    ToastUtils.showMessage("审核通过前无法分享", getApplicationContext());
                }
                break;
            case R.id.rl_clinic_submit://提交审核
                UmengUtil.count(this, "29");
                intent = new Intent(this, AuditingRresultActivity.class);
                // The audit screen always receives the current status and the review remark, so it
                // can show the result whatever the status is.
                intent.putExtra("publish", clinicBean.getPublish());
                intent.putExtra("type", AuditingRresultActivity.CLINICMANAGE);
                intent.putExtra("resultDescription", clinicBean.getPublish_remark());
                //申请修改
                if (15 == clinicBean.getPublish()) {
                    intent.putExtra("tipcontent", getString(R.string.str_apply_update_prompt));
                } else {
                    intent.putExtra("tipcontent", getString(R.string.str_submitaudit_hidepwd));
                }

                intent.putExtra("clinicBean", clinicBean);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from holding a reference to the finished activity and
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
