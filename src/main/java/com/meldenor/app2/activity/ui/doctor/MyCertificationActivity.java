/*
 * Shows whether each of a doctor's credentials is set and opens the screen for editing each one.
 * The doctor bean is the application-wide MyApplication.doctorBean, or the intent extra when that
 * is null. getAuthenticationInfo sorts the server's credential list into fields by type code, and
 * showInfo turns those fields into labels. Clicks pass the fields and the doctor bean to the
 * editing screens. EventBus keeps the screen current: code 122 refetches credentials, code 128
 * refetches the doctor, and a posted DoctorBean replaces the local one and redraws.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.meldenor.app2.json.bean.AuthenticationInfoBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 *
 * 我的认证界面
 *
 */
public class MyCertificationActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton ib_back; // 返回
    private RelativeLayout layout_identityNumber; // 身份证认证
    private RelativeLayout layout_identityauthentication; // 身份证正面认证
    private RelativeLayout layout_physiciancertification_firstpage; // 执业证认证--首页
    private RelativeLayout layout_physiciancertification_secondpage; // 执业证认证--工作证
    private TextView tv_title; // 标题
    private TextView tv_idnumber; // 身份证号码认证--文字
    private TextView tv_idPositive; // 身份证正面认证--文字
    private TextView tv_physiciancertification_firstpage_type; // 执业证认证--首页--文字
    private TextView tv_physiciancertification_secondpage_type; // 执业证认证--工作证--文字
    private Intent intent;
    private DoctorBean doctorBean; // 医生信息
    private String content;
    private String content2;

    /**
     * Filled by getAuthenticationInfo by type code: 9 id, 3 firstpage, 6 secondpage, 11 workpaper,
     * 12 and 13 the two expert fields.
     */
    private AuthenticationInfoBean id; // 身份证认证信息
    private AuthenticationInfoBean firstpage; // 首页认证信息
    private AuthenticationInfoBean secondpage; // 第二页认证信息
    private AuthenticationInfoBean workpaper; // 工作证认证信息
    private AuthenticationInfoBean special_expert_country;// 中国名医
    private AuthenticationInfoBean special_expert_province;// 省名医
    /**
     * onResume refetches credentials only while this is true, then resets it to false.
     */
    private boolean needRefresh=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_certification);
        // Registered for the whole life of the activity so the onEventMainThread handlers below
        // receive posts from the editing screens; onDestroy unregisters.
        EventBus.getDefault().register(this);
        findViewById();
        // The application-wide bean wins; getIntentData reads the intent extra only when this is
        // null, and the credential request below needs a bean for its id.
        doctorBean = MyApplication.getInstance().doctorBean;
        getIntentData();
        initView();
        initListener();
        getAuthenticationInfo();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("资质认证");
        tv_idnumber = (TextView) findViewById(R.id.tv_identityNumber_type);
        tv_idPositive = (TextView) findViewById(R.id.tv_identityauthentication_positive_type);
        tv_physiciancertification_firstpage_type = (TextView) findViewById(R.id.tv_physiciancertification_firstpage_type);
        tv_physiciancertification_secondpage_type = (TextView) findViewById(R.id.tv_physiciancertification_secondpage_type);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        layout_identityNumber = (RelativeLayout) findViewById(R.id.layout_identityNumber);
        layout_identityauthentication = (RelativeLayout) findViewById(R.id.layout_identityauthentication_positive);
        layout_physiciancertification_firstpage = (RelativeLayout) findViewById(R.id.layout_physiciancertification_firstpage);
        layout_physiciancertification_secondpage = (RelativeLayout) findViewById(R.id.layout_physiciancertification_secondpage);
    }

    public void getIntentData(){
        if(doctorBean == null){
            doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // 返回监听
        ib_back.setOnClickListener(this);
        // 身份证号码认证监听
        layout_identityNumber.setOnClickListener(this);
        // 身份证正面认证监听
        layout_identityauthentication.setOnClickListener(this);
        // 执业证认证-首页监听
        layout_physiciancertification_firstpage.setOnClickListener(this);
        // 执业证认证-工作证监听
        layout_physiciancertification_secondpage.setOnClickListener(this);
        findViewById(R.id.layout_set_special_expert).setOnClickListener(this);
    }

    /**
     * 展示证件信息
     */
    public void showInfo() {

        // A null or empty number shows 未设置; any other value shows 已设置.
        if (doctorBean.getId_number() == null || doctorBean.getId_number().isEmpty()) { // 展示身份证号码
            tv_idnumber.setText("未设置");
        } else if (doctorBean.getId_number() != null) {
            tv_idnumber.setText("已设置");
        }

        if (id != null) { // 展示证件
            // Only state "0" counts as not set, and any other state string shows as set; a missing
            // record also shows as not set.
            tv_idPositive.setText("0".equals(id.getState()) ? getString(R.string.str_notSet) : getString(R.string.str_hasSet));
            layout_identityauthentication.setClickable(true);
        }else{
            tv_idPositive.setText(getString(R.string.str_notSet));
        }

        // The licence row covers two pages, so it reads set only when both the type 3 and type 6
        // records came back; their states are not checked.
        if (firstpage != null && secondpage != null) {
            tv_physiciancertification_firstpage_type.setText("已设置");
        } else {
            tv_physiciancertification_firstpage_type.setText(getString(R.string.str_notSet));
        }

        if (workpaper != null) { // 展示证件
            tv_physiciancertification_secondpage_type.setText("0".equals(workpaper.getState()) ? getString(R.string.str_notSet) : getString(R.string.str_hasSet));
        } else {
            tv_physiciancertification_secondpage_type.setText(getString(R.string.str_notSet));
        }

    }

    /**
     * Maps review state codes to a label and colour: 0 and 10 grey, 5 orange, 15 green. Any other
     * value, or null, leaves the TextView unchanged.
     */
    public void showState2(TextView tv, String state) {
        if ("0".equals(state)) {
            tv.setText(R.string.str_noAuthencation);
            tv.setTextColor(Color.GRAY);
        } else if ("5".equals(state)) {
            tv.setText(R.string.str_isCertification);
            tv.setTextColor(getResources().getColor(R.color.orange));
        } else if ("10".equals(state)) {
            tv.setText(R.string.str_authencationFail);
            tv.setTextColor(Color.GRAY);
        } else if ("15".equals(state)) { // 审核通过
            tv.setText(R.string.str_authencationSuccess);
            tv.setTextColor(getResources().getColor(R.color.green));
        }
    }


    /**
     * 处理接收的消息
     * @param operation 操作码
     */
    public void onEventMainThread(Integer operation){
        // Code 128 is posted by InputIdNumberActivity after a successful upload; 122 asks for a
        // fresh credential list.
        if(122 == operation){ // 得到证件信息
            getAuthenticationInfo();
        } else if(128 == operation) {
            getDoctorInfo();
        }
    }
    public void onEventMainThread(DoctorBean doctorBean){
        // Replaces only this screen's copy; MyApplication.doctorBean is updated by getDoctorInfo,
        // not here.
        this.doctorBean = doctorBean;
        showInfo() ;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.layout_identityNumber: // 身份证认证
                // A publish value of 15 shows a toast and keeps the number from being edited; the
                // other rows still open.
                if(doctorBean.getPublish() == 15){// 正在执业
                    ToastUtils.showMessage(getString(R.string.str_update_clinic,"医生"), getApplicationContext());
                    return;
                }
                intent = new Intent(this, InputIdNumberActivity.class);
                intent.putExtra("content", "验证身份证");
                intent.putExtra("doctorBean", doctorBean);
                startActivity(intent);
                break;
            case R.id.layout_set_special_expert:// 专家等级
                intent = new Intent(this, DoctorSpecialLevelActivity.class);
                // Both extras are put even when the matching record was not returned, in which
                // case they are null.
                intent.putExtra("special_expert_country", special_expert_country);
                intent.putExtra("special_expert_province", special_expert_province);
                startActivity(intent);
                break;
            case R.id.layout_identityauthentication_positive: // 身份证正面查看
                intent = new Intent(this, IdentityAuthenticationActivity.class);
                // Type 9 matches the code getAuthenticationInfo uses for the id record; the bean
                // extra is added only when that record exists.
                intent.putExtra("type", 9);
                intent.putExtra("content", "身份证照片");
                intent.putExtra("doctorBean", doctorBean);
                if (id != null) {
                    intent.putExtra("bean", id);
                }

                startActivity(intent);
                break;
            case R.id.layout_physiciancertification_firstpage: // 执业证认证-首页
                // 执业证信息
                content = getString(R.string.str_physiciancertification_firstpage);
                content2 = getString(R.string.str_physiciancertification_secondpage);
                intent = new Intent(this, IdentityOneTwosideActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("type2", 6);
                intent.putExtra("content", content);
                intent.putExtra("content2", content2);
                intent.putExtra("doctorBean", doctorBean);
                // Taken together, these two blocks put beansecond whenever secondpage exists, and
                // also, as null, when only firstpage exists; beanfirst is put only when firstpage
                // exists.
                if (firstpage != null) { // 展示证件
                    intent.putExtra("beanfirst", firstpage);
                    intent.putExtra("beansecond", secondpage);
                }
                if (secondpage != null) { // 展示证件
                    intent.putExtra("beansecond", secondpage);
                }

                startActivity(intent);
                break;
            case R.id.layout_physiciancertification_secondpage: // 执业证认证-工作证
                content = "医生工作证";
                intent = new Intent(this, IdentityAuthenticationActivity.class);
                // Type 11 is the code getAuthenticationInfo stores in workpaper.
                intent.putExtra("type", 11);
                intent.putExtra("content", content);
                intent.putExtra("doctorBean", doctorBean);
                if (workpaper != null) { // 展示证件
                    intent.putExtra("bean", workpaper);
                }

                startActivity(intent);
                break;
        }
    }

    /***
     * 得到认证信息
     */
    public void getAuthenticationInfo() {
        // The progress dialog shown here is dismissed in onRequestFinish.
        showDialog();
        NetworkTask.getInstance().getAuthenticationInfo(doctorBean.getId(),new ResponseCallback<List<AuthenticationInfoBean>>(
                new TypeToken<JsonBean<List<AuthenticationInfoBean>>>() {}.getType()) {

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                disMissDialog();
            }

            @Override
            public void onSuccess(List<AuthenticationInfoBean> obj) {
                // These four are cleared so a credential missing from the new reply shows as not
                // set; the two expert fields are not cleared and keep their earlier value in that
                // case.
                id = null;
                firstpage = null;
                secondpage = null;
                workpaper = null;
                // If the list holds two records of one type, the later one wins; an empty list
                // leaves the three credential labels at not set.
                for (int i = 0; i < obj.size(); i++) {
                    AuthenticationInfoBean infoBean = obj.get(i);
                    switch (infoBean.getType()) {
                        case 9: // 身份证
                            id = infoBean;
                            break;
                        case 3: // 医生执业证首页
                            firstpage = infoBean;
                            break;
                        case 6: // 医生执业证第二页
                            secondpage = infoBean;
                            break;
                        case 12:// 专家证件（国内名医
                            special_expert_country = infoBean;
                            break;
                        case 13://专家证件（省名医
                            special_expert_province = infoBean;
                            break;
                        case 11: // 工作证
                            workpaper = infoBean;
                            break;
                        default:
                            break;
                    }

                }
                showInfo();
            }

            @Override
            public void onRequestFail() {
                // Both failure paths only show a toast; fields and labels keep their previous
                // values.
                ToastUtils.showMessage(getString(R.string.str_loadDataFail),getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage(getString(R.string.str_loadDataFail),getApplicationContext());
            }
        });

    }

    private void getDoctorInfo() {
        // Nothing is requested when getNetType reports 0, and no message is shown.
        if (TUtils.getNetType(this) != 0) {
            // Any request still held in httpRequest is cancelled first, so only the newest doctor
            // fetch can deliver.
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            // The doctor is looked up by the logged-in user's access token rather than by doctor
            // id.
            httpRequest = NetworkTask.getInstance().getDoctorInfo(MyApplication.getInstance().loginBean.getAccess_token(),new ResponseCallback<DoctorBean>(
                    new TypeToken<JsonBean<DoctorBean>>() {}.getType()) {

                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    ToastUtils.stopProgressDialog();
                }

                @Override
                public void onSuccess(DoctorBean obj) {
                    // Updates the application-wide bean, which MyWalletActivity also reads, as
                    // well as this screen's copy, before redrawing.
                    MyApplication.getInstance().doctorBean = obj;
                    doctorBean=obj;
                    showInfo();
                }

                // Failures are ignored here; the labels keep their last values.
                @Override
                public void onFail(String status, String msg) {

                }

                @Override
                public void onRequestFail() {

                }

            });

        }
    }
    @Override
    public void onResume(){
        super.onResume();
        if(needRefresh){
            getAuthenticationInfo();
            needRefresh=false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate so EventBus stops delivering to
        // this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
