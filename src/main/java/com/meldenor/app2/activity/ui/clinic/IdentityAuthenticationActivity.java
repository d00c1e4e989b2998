/*
 * Lets the user attach, replace or delete one clinic qualification image whose kind comes from the
 * "type" extra. onCreate binds the views, reads the extras, then sets the title and hint text from
 * the shared clinicBean. A tap opens either the image picker or a change-or-delete sheet. A camera
 * or album result is scaled, saved over photo.png in the cache path and shown. uploadImage then
 * sends that file on a worker thread and reports back through handler, whose success branch calls
 * ClinicQualification with the uploaded href, while an empty path there means deletion.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.doctor.CertificationExampleActivity;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ProgressOutHttpEntity;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AuthenticationInfoBean;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.ImageBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 诊所-资质认证
 */
public class IdentityAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    public static final String LOG_TAG = IdentityAuthenticationActivity.class.getSimpleName();
    private TextView tv_title; //标题
    private ImageButton ib_back; //返回
    private ImageView img_selectImg;      //所选图片
    /**
     * Shared clinic record from MyApplication; its publish and adminverified values decide the
     * hint text and which dialog a tap opens, and a successful ClinicQualification writes
     * adminverified back into it.
     */
    private ClinicBean clinicBean;

    /**
     * Latest scaled image from camera or album; onActivityResult saves it over photo.png before
     * the upload starts.
     */
    private Bitmap bitmap;                                //图片对象
    /**
     * onActivityResult tells an album result from a camera result by these request codes.
     */
    public static final int REQUESTCODE_ALBUM = 1;       //调用相册
    public static final int REQUESTCODE_PHOTOGRAPH = 2;  //调用拍照
    /**
     * Each dialog is built on first use and reused afterwards, so its listeners are attached once.
     */
    private ActionSheetDialog actionSheetDialog;
    private ActionSheetDialog changeOrDelDialog;
    private IOSAlertDialog iosAlertDialog;
    private Intent intent;

    private TextView tv_describe;
    private ImageButton img_add;   //添加图片
    private RelativeLayout layout_upload_before;    //上传前
    private RelativeLayout layout_upload_after;     //上传后
    /**
     * Qualification kind from the "type" extra, 0 when absent; it picks the title, is sent with
     * ClinicQualification and is passed on to the example screen.
     */
    private int type;  //类型
    /**
     * Created on the first upload and shared by uploadImage, handler and ClinicQualification's
     * finish callback, which all dismiss it.
     */
    private DefineCustomProgressDialog customProgressDialog;
    private TextView tv_checkexample;
    private RelativeLayout layout_pointOut;
    private String content;
    /**
     * Optional existing record from the "bean" extra; initView uses it to show an image already on
     * file.
     */
    private AuthenticationInfoBean authenticationInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_identityauthentication);
        // findViewById must run before initView and initListener, which use the views, and
        // getIntentData before initView, because the title and preview depend on type and the
        // bean.
        findViewById();
        getIntentData();
        initView();
        initListener();
    }


    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        img_selectImg = (ImageView) findViewById(R.id.img_selectImg);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        img_add = (ImageButton) findViewById(R.id.img_add);
        layout_upload_before = (RelativeLayout) findViewById(R.id.layout_upload_before);
        layout_upload_after = (RelativeLayout) findViewById(R.id.layout_upload_after);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_checkexample = (TextView) findViewById(R.id.tv_checkexample);
        layout_pointOut = (RelativeLayout) findViewById(R.id.layout_pointout);
    }

    public void getIntentData(){
        if (getIntent()!=null){
            type = getIntent().getIntExtra("type", 0);
            if(getIntent().getSerializableExtra("bean")!=null){
                authenticationInfoBean = (AuthenticationInfoBean) getIntent().getSerializableExtra("bean");
            }
        }
    }

    @Override
    protected void initView() {
        // The switch below and onClick both call getPublish on this object directly.
        clinicBean = MyApplication.getInstance().clinicBean;

        // Types 4, 5 and 8 get the practice licence, ID card front and administrator identity
        // titles; any other value, including the default 0, gets the ID card back title.
        if(type==4){
            tv_title.setText("医疗机构执业许可证");
        }else if(type==5){
            tv_title.setText("法定代表人身份证正面");
        }else if(type==8){
            tv_title.setText("云诊所管理员身份认证");
        }else{
            tv_title.setText("法定代表人身份证反面");
        }
        content = getIntent().getStringExtra("content");
        if(authenticationInfoBean!=null){
            // State "0" counts as no image on file, so the upload placeholder stays; any other
            // state, null included, shows file_url and swaps the layouts.
            if(!"0".equals(authenticationInfoBean.getState())){
                ImageLoader.getInstance().displayImage(authenticationInfoBean.getFile_url(), img_selectImg, MyApplication.getOptions());
                layout_upload_after.setVisibility(View.VISIBLE);
                layout_upload_before.setVisibility(View.GONE);
            }
        }

        // Publish 5 and 15 each get a fixed text; for any other value the hint is str_click_img
        // when adminverified is "0" and str_del_img otherwise.
        switch (clinicBean.getPublish()){
            case 5:
                tv_describe.setText(getString(R.string.str_update_verifying));
                break;
            case 15:
                tv_describe.setText("您的资料当前已经通过审核，申请修改资料需要平台重新进行审核");
                break;
            default:
                if("0".equals(clinicBean.getAdminverified())){
                    tv_describe.setText(R.string.str_click_img);
                }else{
                    tv_describe.setText(R.string.str_del_img);
                }
                break;
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        img_add.setOnClickListener(this);
        img_selectImg.setOnClickListener(this);
        tv_checkexample.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                finish();
                break;
            }
            case R.id.tv_checkexample: {
                Intent intent = new Intent(getApplicationContext(), CertificationExampleActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            }
            // The add button and the preview share one gate: publish 5 or 15 only shows a toast,
            // adminverified "0" opens the picker directly, and any other value offers change or
            // delete first.
            case R.id.img_add:
            case R.id.img_selectImg: {
                switch (clinicBean.getPublish()){
                    case 5:
                        ToastUtils.showMessage(getString(R.string.str_update_verifying), getApplicationContext());
                        break;
                    case 15:
                        ToastUtils.showMessage(getString(R.string.str_update_clinic, "诊所"), getApplicationContext());
                        break;
                    default:
                        if ("0".equals(clinicBean.getAdminverified()))
                            showSelectImgDialog();
                        else
                            showChangeOrDelDialog();
                        break;
                }
                break;
            }
        }
    }

    /**
     * Confirming calls ClinicQualification with an empty path, which the success callback treats
     * as deletion; cancelling does nothing.
     */
    public void showIosAlertDialog(){
        if(iosAlertDialog ==null) {
            iosAlertDialog = new IOSAlertDialog(this);
            iosAlertDialog.setShowMsg(false);
            iosAlertDialog.setPrompt_content_value(getString(R.string.str_confirmDeleteImg));
            iosAlertDialog.builder().setTitle(getString(R.string.str_prompt)).setMsg("")
                    .setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 执行操作
                            ClinicQualification("");
                        }
                    }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        iosAlertDialog.show();
    }

    /**
     * Change reopens the picker, while delete goes through the confirmation dialog, so no image is
     * removed by a single tap.
     */
    public void showChangeOrDelDialog(){
        if(changeOrDelDialog ==null) {
            changeOrDelDialog = new ActionSheetDialog(this).setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem("更换图片", ActionSheetDialog.SheetItemColor.Green,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                     showSelectImgDialog();
                                }
                            })
                    .addSheetItem("删除图片", ActionSheetDialog.SheetItemColor.Red,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    showIosAlertDialog();
                                }
                            }).builder();
            changeOrDelDialog.setCancelColor(getResources().getColor(R.color.green));
        }
        changeOrDelDialog.show();
    }

    public void  showSelectImgDialog()
    {
        if(actionSheetDialog ==null) {
            // With cancelable and outside-touch cancel both off, the sheet closes only through one
            // of its entries.
            actionSheetDialog = new ActionSheetDialog(this).setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    //调用步骤
                                    //1.启动系统相机App - 调用系统相机设备
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    //2.启动系统相机App - 设置保存图片的路径和名称
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CacheUtil.getSDPath(getApplicationContext()) +
                                            File.separator + "photo.png"))// 设置保存图片的路径和名称
                                    );
                                    //3.启动系统相机App - 等待拍照完成
                                    startActivityForResult(intent, REQUESTCODE_PHOTOGRAPH);
                                }
                            })
                    .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Green,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUESTCODE_ALBUM);

                                }
                            }).builder();
            actionSheetDialog.setCancelColor(getResources().getColor(R.color.green));
        }
        actionSheetDialog.show();
    }

    /**
     * Sends imgPath with type to the server. On success an empty path restores the placeholder and
     * sets adminverified to "0", while a non-empty one sets it to "1"; either way an integer 105
     * event goes to the default EventBus and the screen closes. Failures only toast, leaving the
     * screen and the clinic state as they were.
     */
    public void ClinicQualification(final String imgPath){
        NetworkTask.getInstance().ClinicQualification(imgPath, type, new ResponseCallback<Object>(new TypeToken<JsonBean>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                // The dialog exists only if an upload ran; the delete path reaches here without
                // one, hence the null check.
                if(customProgressDialog!=null)
                    customProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(Object obj) {
                if(TextUtils.isEmpty(imgPath)){
                    layout_upload_after.setVisibility(View.GONE);
                    layout_upload_before.setVisibility(View.VISIBLE);
                }
                ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                MyApplication.getInstance().clinicBean.setAdminverified(StringUtils.isEmpty(imgPath)?"0":"1");
                EventBus.getDefault().post(105);
                finish();
            }

            @Override
            public void onFail(String status, String msg) {
                // The server's message is shown when present, otherwise the generic failure
                // string.
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(getString(R.string.str_doSomeThingFail), getApplicationContext());
            }
        });
    }

    /**
     * Shows the progress dialog, then uploads photo.png with the stored access token on a worker
     * thread; results reach the main thread only through handler messages, since views must not be
     * touched from the worker.
     */
    public void uploadImage() {
        if(customProgressDialog==null)
            customProgressDialog = DefineCustomProgressDialog.createDialog(this).setMessage("正在上传图片");
        customProgressDialog.show();
          new Thread(new Runnable(){
            @Override
            public void run() {
                // One result message is created up front and sent in finally, so the handler gets
                // exactly one outcome per upload: what 0 with the data on success, or 1 for an
                // empty response or any exception.
                Message message = new Message();
                try {
                    String path = "https://app.example/api/image/upload";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", SPUtil.getString(IdentityAuthenticationActivity.this, "access_token"));

                    String result = HttpUtils.uploadFileWithProgress(path, "image",  params,
                            new File(CacheUtil.getSDPath(getApplicationContext()) + File.separator + "photo.png")
                            , new ProgressOutHttpEntity.ProgressListener() {
                                @Override
                                public void transferred(long transferedBytes) {
                                    LogUtil.i("Progress", "Progress  " + transferedBytes);
                                    // Each progress callback sends its own message, with what 99
                                    // and the transferred count in arg1.
                                    Message message = new Message();
                                    message.what = 99;
                                    message.arg1= (int)transferedBytes;
                                    handler.sendMessage(message);
                                }
                            });
                    LogUtil.i("result", "upload image     " + result);
                    if (!TextUtils.isEmpty(result)) {
                        System.out.println(result);
                        // The parsed data is handed to the handler in obj, which casts it to
                        // ImageBean.
                        JsonBean<ImageBean> jsonBean = new Gson().fromJson(result, ImageBean.class);
                        message.obj = jsonBean.getData();
                        message.what=0;
                    }else{
                        message.what=1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=1;
                }finally{
                    handler.sendMessage(message);
                }
            };
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * what 0 sends the uploaded href to ClinicQualification, 99 rewrites the dialog text from
     * arg1, and any other value, such as 1, toasts an upload failure; the 0 branch and the failure
     * branch both dismiss the dialog.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                ImageBean uploadImgBean  = (ImageBean)msg.obj;
                ClinicQualification(uploadImgBean.getImage_href());
                customProgressDialog.dismiss();
            } else if(msg.what==99) {
                customProgressDialog.setMessage("上传进度:" + msg.arg1 + "%");
            }else{
                ToastUtils.showMessage("上传图片失败",getApplicationContext());
                customProgressDialog.dismiss();
            }
        }

    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 取消拍照或选图时不处理
            if (resultCode != RESULT_OK) {
                return;
            }
            // For a camera result the full image is already in photo.png, so it is decoded from
            // that file with its rotation read from it and scaled within 720 by 1080.
            if(requestCode==REQUESTCODE_PHOTOGRAPH) {
                String filePath = CacheUtil.getSDPath(getApplicationContext()) +
                        File.separator + "photo.png";
                bitmap = PictureUtils.getSmallBitmap(filePath, PictureUtils.readPictureDegree(filePath), 720, 1080);
            }else if(requestCode ==REQUESTCODE_ALBUM){
                // For an album result two separate streams are opened on the same Uri for
                // getSmallBitmap, and the rotation is read through the ContentResolver.
                Uri uri = data.getData();
                ContentResolver cr = getContentResolver();
                bitmap = PictureUtils.getSmallBitmap(cr.openInputStream(uri),
                        cr.openInputStream(uri), PictureUtils.readPictureDegree(getContentResolver(), uri), 720, 1080);
            }
            // Overwriting photo.png with the scaled bitmap means the upload sends the reduced
            // image for both camera and album input.
            PictureUtils.saveBitmap(bitmap, CacheUtil.getSDPath(getApplicationContext()) +
                    File.separator + "photo.png", false);
            img_selectImg.setImageBitmap(bitmap);
            layout_upload_before.setVisibility(View.GONE);
            layout_upload_after.setVisibility(View.VISIBLE);
            // The upload starts as soon as an image is chosen, with no separate confirm step.
            uploadImage();
        } catch (Exception e) {
            // A failure while decoding or saving, such as a Uri that cannot be opened, is only
            // printed; the layouts stay unchanged and no upload starts.
            e.printStackTrace();
        }
    }

}
