/*
 * Shows a doctor's profile card (avatar, name, title, hospital, subject) and their QR code. The
 * doctor comes from the "doctorBean" extra, or from the application's cached doctorBean when that
 * extra is missing. The QR image is loaded from the server only when the doctor's publish value is
 * 15 or 20; otherwise a blurred placeholder and a notice are shown. Two image-loading option sets
 * are built lazily into static fields and reused. Clicks close the screen, open a web page in
 * PubWebViewActivity, or open RecommendedRecordActivity.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.yjk.utils.StringUtils;

/**推荐有奖
 */

@SuppressLint("NewApi")
public class DoctorTwodimensioncodeActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView account_image_header;
    
    private TextView tv_title, ib_ok;

    private ImageButton ib_back;

    private Button btn_checkmore;

    private TextView tv_doctor_name, tv_professional, tv_str_hospital, tv_course,tv_recommend_prompt;

    private ImageView img_qrcode;

    /**
     * Built on first use by getOptions and then shared by all instances.
     */
    private static DisplayImageOptions options;
    
    /**
     * Built on first use by getOptionsQRcode.
     */
    private static DisplayImageOptions qrcode;

    /**
     * Reused for whichever screen the latest click opens.
     */
    private Intent intent;

    private DoctorBean doctorBean;
    /**
     * initView also calls getIntentData, which fills the views, so findViewById must run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recommendedhasaward);
        findViewById();
        initView();
        initListener();

    }

    @Override
    protected void findViewById() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_ok = (TextView) findViewById(R.id.ib_ok);
        tv_professional = (TextView) findViewById(R.id.tv_professional);
        tv_str_hospital = (TextView) findViewById(R.id.tv_str_hospital);
        tv_course = (TextView) findViewById(R.id.tv_course);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctorname);
        account_image_header = (CircleImageView) findViewById(R.id.img_doctorHead);
        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        tv_recommend_prompt=(TextView) findViewById(R.id.tv_recommend_prompt);
        btn_checkmore = (Button) findViewById(R.id.btn_checkmore);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_doctor_twodimensioncode));
        ib_ok.setText(getString(R.string.str_RecommendedHasAward_Record));
        // The header's right-hand button is hidden, so RecommendedRecordActivity cannot be reached
        // through it.
        ib_ok.setVisibility(View.GONE);
        getIntentData();

    }

    /**
     * The intent's doctor takes priority; the application-wide doctor is used when the extra is
     * missing or there is no intent.
     */
    public void getIntentData() {
        if (null != getIntent()) {
            doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
        }
        if (doctorBean == null) doctorBean = MyApplication.getInstance().doctorBean;
        initViewInfo();
    }

    private void initViewInfo() {
        if (null != doctorBean) {
            // The avatar is requested even when its URI is null or empty; the options then show
            // the default doctor image. The border is added only when a real avatar URI exists.
            ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), account_image_header, getOptions());
            if (!"".equals(doctorBean.getAvatar()) && null != doctorBean.getAvatar()) {
                account_image_header.setBorderColor(res.getColor(R.color.color_header_border));
                account_image_header.setBorderWidth(2);
            }
            // Only a publish value of 15 or 20 loads the real QR code, whose address is a fixed
            // path followed by the doctor's id. Any other value shows the blurred drawable and a
            // notice.
            if(doctorBean.getPublish()==15||doctorBean.getPublish()==20)
            {
                ImageLoader.getInstance().displayImage("http://app.clinic-host.example/api/qrcode/"+doctorBean.getId(), img_qrcode, getOptionsQRcode());
                tv_recommend_prompt.setText(getString(R.string.str_recommend_prompt,doctorBean.getRealname()));
            }
            else
            {
                img_qrcode.setBackgroundResource(R.drawable.blurryqrcode);
                tv_recommend_prompt.setText("未审核通过，无法查看您的二维码");
            }
           
            tv_doctor_name.setText(doctorBean.getRealname());
            // Empty title, hospital or subject fields are replaced by a label plus the "not set"
            // string.
            if (!StringUtils.isEmpty(doctorBean.getTitle())) {
                tv_professional.setText(doctorBean.getTitle());
            } else {
                tv_professional.setText("职称" + getString(R.string.str_notSet));
            }
            if (!StringUtils.isEmpty(doctorBean.getHospital())) {
                tv_str_hospital.setText(doctorBean.getHospital());
            } else {
                tv_str_hospital.setText("所属医疗机构" + getString(R.string.str_notSet));
            }
            // The subject name is shown only when both its id and its name are present.
            if (StringUtils.isEmpty(doctorBean.getProjectid()) || StringUtils.isEmpty(doctorBean.getProjectname())) {
                tv_course.setText("诊疗科目" + getString(R.string.str_notSet));
            } else {
                tv_course.setText(doctorBean.getProjectname());
            }

        }
    }

    /**
     * Lazily creates the shared avatar options on the first call.
     */
    public static DisplayImageOptions getOptions() {
        if (null == options) {
            initOptions();
        }
        return options;
    }

    /**
     * Lazily creates the shared QR-code options on the first call.
     */
    public static DisplayImageOptions getOptionsQRcode() {
        if (null == qrcode) {
            initOptionsQRcode();
        }
        return qrcode;
    }

    /**
     * The same default doctor image covers loading, an empty URI and failure. Images are cached on
     * disk but not in memory.
     */
    public static void initOptions() {
        //        @formatter:off
         options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.doctor_image1)
         .showImageForEmptyUri(R.drawable.doctor_image1)
         .showImageOnFail(R.drawable.doctor_image1)
         .considerExifParams(true)
         .cacheInMemory(false) 
         .cacheOnDisc(true)    
         .build();
//        @formatter:on
    }

    /**
     * Neither memory nor disk caching is enabled, so each display fetches the QR code again. The
     * default QR drawable covers loading, an empty URI and failure.
     */
    public static void initOptionsQRcode() {
        //        @formatter:off
        qrcode = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.two_dimensionalcode)
         .showImageForEmptyUri(R.drawable.two_dimensionalcode)
         .showImageOnFail(R.drawable.two_dimensionalcode)
         .considerExifParams(true)
         .cacheInMemory(false)
         .cacheOnDisc(false)    
         .build();
//        @formatter:on
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
        btn_checkmore.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
        case R.id.btn_checkmore:
            // PubWebViewActivity receives the page title and address as the "title" and "url"
            // extras.
            intent=new Intent(this,PubWebViewActivity.class);
            intent.putExtra("title", "二维码详情功能");
            intent.putExtra("url", "http://app.clinic-host.example/preview/doctor/desc-qrcode");
            startActivity(intent);
            break;
        case R.id.ib_ok:
            intent=new Intent(this,RecommendedRecordActivity.class);
            startActivity(intent);
            break;
        }

    }

}
