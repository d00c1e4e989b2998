/*
 * Lets a doctor attach two certificate images, one per panel, each sent to the server with its own
 * proof type (type for the first, type2 for the second) and starting from an existing record
 * passed in the launch intent. Tapping a panel sets tag to 1 or 2, and that value later routes the
 * picker result, the upload result and the delete confirmation to the same panel. A chosen image
 * is scaled, written to a shared photo.png in the cache path and uploaded on a worker thread,
 * which reports progress and its result through handler. On success, handler calls
 * doAuthentication or doAuthentication2 with the returned image link, while deleting sends an
 * empty link instead. Leaving the screen is held back with a prompt while exactly one panel has an
 * image.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ProgressOutHttpEntity;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AuthenticationInfoBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.ActionSheetDialog.OnSheetItemClickListener;
import com.cyvelix.view.ActionSheetDialog.SheetItemColor;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份认证activity
 * 例如:执业证,主治医以上
 */
public class IdentityOneTwosideActivity extends BaseActivity implements OnClickListener {
    public final static String LOG_TAG = "IdentityAuthenticationActivity";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera shot.
     */
    public static final int REQUESTCODE_ALBUM = 1;// 相册选择
    public static final int REQUESTCODE_PHOTOGRAPH = 2;// 相机拍照
    private TextView tv_title;
    private ImageButton ib_back;
    private Intent intent;
    private ImageButton img_add;
    private ImageView img_selectImg;
    private TextView tv_describe;
    private TextView tv_checkexample;
    private RelativeLayout layout_upload_before, layout_upload_after;

    /*******第二页面布局*******/
    private RelativeLayout layout_upload_before2, layout_upload_after2;
    private ImageButton img_add2;
    private ImageView img_selectImg2;
    private TextView tv_describe2;
    private TextView tv_checkexample2;
    private RelativeLayout layout_example;
    /*******第二页面布局*******/

    private IOSAlertDialog iosAlertDialog;
    private ActionSheetDialog actionSheetDialog;
    private ActionSheetDialog changeOrDelDialog;
    private DefineCustomProgressDialog customProgressDialog;
    /**
     * Scaled images for the first and second panel; each is saved to photo.png and shown as the
     * preview before the upload starts.
     */
    private Bitmap bitmap, bitmap2;// 操作Bitmap

    /**
     * Sent with the first panel's authentication request, and passed to the example screen from
     * the first panel's link.
     */
    private int type;// 证明类型标记
    /**
     * Same role as type, but for the second panel.
     */
    private int type2;// 证明类型标记
    /**
     * Existing records for the two panels; null means that panel has no image on record, which
     * makes a tap open the source picker instead of the change/delete sheet.
     */
    private AuthenticationInfoBean authenticationInfoBean, beansecond;// 认证信息实体
    private DoctorBean doctorBean;// 用户实体

    private String content, content2;// 文本内容
    /**
     * Read by checkBack. Each is set true when its panel starts with a record or an upload is
     * accepted, and set false after a delete is accepted.
     */
    private boolean isFirstPageHasSubmited, isSecondPageHasSubmited;//这两个变量记录两个页面是否都上传了图片

    /**
     * Holds 1 or 2 for the last tapped panel. It is read when the picker returns, when the upload
     * finishes and when delete is confirmed, not when those steps started.
     */
    private int tag;//标志,点击的哪一个布局

    /**
     * Created on the main thread, so its messages run there and may touch views and dialogs. The
     * upload thread sends what 0 with an UploadImgBean on success, 99 for progress, and 1 on
     * failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if ((msg.what == 0)) {
                if (tag == 1) {
                    UploadImgBean uploadImgBean = (UploadImgBean) msg.obj;
                    // Hands the uploaded image link to the first panel's authentication request;
                    // the second branch below does the same for the second panel.
                    doAuthentication(uploadImgBean.getImage_href());
                }
                if (tag == 2) {
                    UploadImgBean uploadImgBean = (UploadImgBean) msg.obj;
                    doAuthentication2(uploadImgBean.getImage_href());
                }
                // The request callbacks dismiss this dialog again in onRequestFinish; a second
                // dismiss is harmless.
                customProgressDialog.dismiss();
            } else if (msg.what == 99) {
                // For example, arg1 45 displays "上传进度:45%" while the dialog stays open.
                customProgressDialog
                        .setMessage(new StringBuilder().append("上传进度:")
                                .append(msg.arg1).append("%").toString());
            } else {
                // Any code other than 0 or 99 counts as a failed upload; the preview already
                // switched in onActivityResult stays as it is.
                ToastUtils.showMessage("上传图片失败", getApplicationContext());
                customProgressDialog.dismiss();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView needs both the looked-up views and the intent data, and
        // listeners are attached last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_identityontwoside);
        findViewById();
        getIntentData();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        ib_back = (ImageButton) this.findViewById(R.id.ib_back);

        /*******第一页面布局*******/
        img_add = (ImageButton) this.findViewById(R.id.img_add);
        img_selectImg = (ImageView) this.findViewById(R.id.img_selectImg);
        tv_describe = (TextView) this.findViewById(R.id.tv_describe);
        layout_upload_before = (RelativeLayout) this.findViewById(R.id.layout_upload_before);
        layout_upload_after = (RelativeLayout) this.findViewById(R.id.layout_upload_after);
        tv_describe = (TextView) this.findViewById(R.id.tv_describe);
        tv_checkexample = (TextView) this.findViewById(R.id.tv_checkexample);
        /*******第一页面布局*******/


        /*******第二页面布局*******/
        layout_upload_before2 = (RelativeLayout) this.findViewById(R.id.layout_upload_before2);
        layout_upload_after2 = (RelativeLayout) this.findViewById(R.id.layout_upload_after2);
        img_add2 = (ImageButton) this.findViewById(R.id.img_add2);
        img_selectImg2 = (ImageView) this.findViewById(R.id.img_selectImg2);
        tv_describe2 = (TextView) this.findViewById(R.id.tv_describe2);
        tv_checkexample2 = (TextView) this.findViewById(R.id.tv_checkexample2);
        layout_example = (RelativeLayout) this.findViewById(R.id.layout_example);
        /*******第二页面布局*******/
    }

    @SuppressWarnings("unchecked")
    public void getIntentData() {
        // Missing int extras default to 0, which matches neither proof type that the success
        // callbacks check for.
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            type2 = getIntent().getIntExtra("type2", 0);
            // The beans stay null when their extras are missing, and initView treats that as "no
            // image on record" for that panel.
            if (getIntent().getSerializableExtra("beanfirst") != null) {
                authenticationInfoBean = (AuthenticationInfoBean) getIntent()
                        .getSerializableExtra(
                                "beanfirst");
            }
            if (getIntent().getSerializableExtra("beansecond") != null) {
                beansecond = (AuthenticationInfoBean) getIntent()
                        .getSerializableExtra(
                                "beansecond");
            }
            // Expected to be present: it is read without a null check in initView when a record
            // exists, in onClick, and in both requests.
            doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
            content = getIntent().getStringExtra("content");
            content2 = getIntent().getStringExtra("content2");
        }
    }

    @Override
    protected void initView() {
        if (type == 3 & type2 == 6) {
            tv_title.setText("医生执业证");
        }
        // The title ends up the same for every type pair.
        tv_title.setText("医生执业证");


        /*第一个布局******************************************************************************************************/
        if (authenticationInfoBean == null) {

            // With no record, the panel keeps its upload-before layout and shows the description
            // text passed by the caller.
            tv_describe.setText(content);
        } else {
            // With a record, the panel counts as submitted for checkBack and shows the stored
            // image loaded from its URL in the upload-after layout.
            isFirstPageHasSubmited = true;
            ImageLoader.getInstance().displayImage(
                    authenticationInfoBean.getFile_url(), img_selectImg,
                    MyApplication.getOptions());
            layout_upload_after.setVisibility(View.VISIBLE);
            layout_upload_before.setVisibility(View.GONE);

            // When publish is 15, the hint says the image can't be updated and onClick refuses
            // edits; otherwise the hint explains how to delete.
            if (doctorBean.getPublish() == 15) {// 认证通过不能修改
                tv_describe.setText(getString(R.string.str_update_prompt));
            } else {
                tv_describe.setText(getString(R.string.str_del_img));
            }
        }
        /*第一个布局******************************************************************************************************/


        /*第二个布局******************************************************************************************************/
        if (beansecond == null) {
            tv_describe2.setText(content2);
        } else {
            // Mirrors the first panel using beansecond, content2 and the second set of views.
            isSecondPageHasSubmited = true;
            ImageLoader.getInstance().displayImage(
                    beansecond.getFile_url(), img_selectImg2,
                    MyApplication.getOptions());
            layout_upload_after2.setVisibility(View.VISIBLE);
            layout_upload_before2.setVisibility(View.GONE);

            if (doctorBean.getPublish() == 15) {// 认证通过不能修改
                tv_describe2.setText(getString(R.string.str_update_prompt));
            } else {
                tv_describe2.setText(getString(R.string.str_del_img));
            }
        }
        /*第二个布局******************************************************************************************************/
    }

    @Override
    protected void initListener() {
        // Only the add buttons, the preview images and the example links are clickable; the
        // before/after layouts themselves have no listener.
        ib_back.setOnClickListener(this);
        /*第一个布局******************************************************************************************************/
        img_add.setOnClickListener(this);
        img_selectImg.setOnClickListener(this);
        tv_checkexample.setOnClickListener(this);
        /*第一个布局******************************************************************************************************/

        /*第二个布局******************************************************************************************************/
        tv_checkexample2.setOnClickListener(this);
        img_add2.setOnClickListener(this);
        img_selectImg2.setOnClickListener(this);
        /*第二个布局******************************************************************************************************/
    }


    /**
     * 检测后退事件是 退出页面还是转图上传
     */
    private boolean checkBack() {
        // Returns true (leave now) when neither or both panels have an image. When exactly one has
        // an image, for example first true and second false, it shows a prompt whose OK finishes
        // the activity and whose Cancel does nothing, and returns false so the caller stays.
        if (isFirstPageHasSubmited || isSecondPageHasSubmited) {
            if (isFirstPageHasSubmited && isSecondPageHasSubmited) {
                return true;
            } else {
                IOSAlertDialog iOSAlertDialog = new IOSAlertDialog(IdentityOneTwosideActivity.this);
                iOSAlertDialog.setShowMsg(false);
                iOSAlertDialog.setPrompt_content_value(getString(R.string.str_doctor_identify_should_be_two_side));
                iOSAlertDialog.builder()
                        .setTitle(getString(R.string.str_prompt))
                        .setMsg("")
                        .setPositiveButton(getString(R.string.str_title_ok), new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                finish();

                            }
                        })
                        .setNegativeButton(getString(R.string.str_cancel), new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                            }
                        }).show();
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if (checkBack()) {
            // The system back action runs only when checkBack allows it; otherwise the prompt
            // decides.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                if (checkBack()) {
                    finish();
                }
                break;
            case R.id.tv_checkexample:
                // The example screen gets the first panel's proof type; the second link below
                // passes type2.
                intent = new Intent(this, CertificationExampleActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.img_add:
            case R.id.img_selectImg:
                // Set before any dialog opens, because the dialogs are shared by both panels and
                // their callbacks rely on it.
                tag = 1;
                // With publish 15 no dialog opens and only a toast is shown.
                if (doctorBean.getPublish() == 15) {// 认证通过不能修改
                    ToastUtils.showMessage("信息审核通过后，证明文件不能修改", getApplicationContext());

                } else {
                    // A panel with no record goes straight to the source picker; one with a record
                    // gets the change/delete sheet first.
                    if (authenticationInfoBean == null) {
                        showSelectImgDialog();
                    } else {
                        showChangeOrDelDialog();
                    }
                }
                break;
            case R.id.tv_checkexample2:
                intent = new Intent(this, CertificationExampleActivity.class);
                intent.putExtra("type", type2);
                startActivity(intent);
                break;
            case R.id.img_add2:
            case R.id.img_selectImg2:
                tag = 2;
                if (doctorBean.getPublish() == 15) {// 认证通过不能修改
                    ToastUtils.showMessage("信息审核通过后，证明文件不能修改", getApplicationContext());

                } else {
                    if (beansecond == null) {
                        showSelectImgDialog();
                    } else {
                        showChangeOrDelDialog();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 显示alertDialog弹出框
     */
    public void showIosAlertDialog() {
        // Built once and reused. The OK handler reads tag when it is clicked, so the same dialog
        // serves both panels.
        if (iosAlertDialog == null) {
            iosAlertDialog = new IOSAlertDialog(IdentityOneTwosideActivity.this);
            iosAlertDialog.setShowMsg(false);
            iosAlertDialog.setPrompt_content_value(getString(R.string.str_confirmDeleteImg));
            iosAlertDialog.builder()
                    .setTitle(getString(R.string.str_prompt))
                    .setMsg("")
                    .setPositiveButton(getString(R.string.str_title_ok), new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (tag == 1) {
                                // An empty link asks the server to clear that panel's proof. The
                                // bean is set to null right away, before the response, so the next
                                // tap opens the source picker.
                                doAuthentication("");
                                authenticationInfoBean = null;
                            }

                            if (tag == 2) {
                                doAuthentication2("");
                                beansecond = null;
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.str_cancel), new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                        }
                    });
        }
        iosAlertDialog.show();
    }

    /**
     * 显示更改删除dialog
     */
    public void showChangeOrDelDialog() {
        // Built once. The change item leads to the source picker and the delete item to the
        // confirmation dialog; it can't be dismissed by back or an outside touch.
        if (changeOrDelDialog == null) {
            changeOrDelDialog = new ActionSheetDialog(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("更换图片", SheetItemColor.Green,
                            new OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    showSelectImgDialog();

                                }
                            })
                    .addSheetItem("删除图片", SheetItemColor.Red,
                            new OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    showIosAlertDialog();

                                }
                            }).builder();
            changeOrDelDialog.setCancelColor(getResources().getColor(R.color.green));
        }
        changeOrDelDialog.show();

    }

    /**
     * 显示拍照、选择图库图片ActionSheetDialog
     */
    public void showSelectImgDialog() {
        // Built once and shared by both panels. The camera writes into photo.png under the cache
        // path via EXTRA_OUTPUT, and onActivityResult reads that same path back.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this).setCanceledOnTouchOutside(false)
                    .addSheetItem("拍照", SheetItemColor.Green,
                            new OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CacheUtil.getSDPath(getApplicationContext()), "photo.png")));
                                    startActivityForResult(intent, REQUESTCODE_PHOTOGRAPH);
                                }
                            })
                    .addSheetItem("从相册选择", SheetItemColor.Green,
                            new OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Asks for any openable image through a chooser; the returned
                                    // Uri is read through the ContentResolver.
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
     * 请求服务器
     */
    public void doAuthentication(final String imgPath) {
        // Sends the doctor id, the image link (empty for a delete) and type. onRequestFinish
        // dismisses the progress dialog if one was ever created, and the other callbacks report
        // the outcome.
        NetworkTask.getInstance().doAuthentication(
                doctorBean.getId(),
                imgPath,
                type,
                new ResponseCallback<Object>(new TypeToken<JsonBean>() {
                }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        if (customProgressDialog != null)
                            customProgressDialog.dismiss();
                    }

                    public void onSuccess(Object obj) {
                        // An empty link means a delete was accepted: the flag is cleared and the
                        // add layout is shown again. A non-empty link marks the first panel as
                        // submitted.
                        if (TextUtils.isEmpty(imgPath)) {
                            isFirstPageHasSubmited = false;
                            layout_upload_after.setVisibility(View.GONE);
                            layout_upload_before.setVisibility(View.VISIBLE);
                        } else {
                            isFirstPageHasSubmited = true;
                        }
                        ToastUtils.showMessage(
                                getString(R.string.str_doSomeThingSuccess),
                                getApplicationContext());
                        // Posts a Boolean event and then an Integer event; EventBus subscribers
                        // elsewhere receive them by parameter type.
                        EventBus.getDefault().post(true);// 传递用户信息
                        EventBus.getDefault().post(122);// 传递个人中心信息

                        // Only for type 3 is the doctor's special-verified flag updated (0 after a
                        // delete, 1 after an upload) and the whole doctorBean posted to
                        // subscribers.
                        if (type == 3) {// 特殊科室证明
                            doctorBean
                                    .setSpecialverified(TextUtils.isEmpty(imgPath) ? 0
                                            : 1);
                            EventBus.getDefault().post(doctorBean);// 传递科室权限

                        }
                    }

                    // Shows the server's message when it has one, otherwise the generic failure
                    // text; the layouts and flags are left unchanged.
                    public void onFail(String status, String msg) {
                        ToastUtils
                                .showMessage(
                                        TextUtils
                                                .isEmpty(msg) ? getString(R.string.str_doSomeThingFail)
                                                : msg, getApplicationContext());
                    }

                    // Called when no usable response arrives; only a toast is shown.
                    public void onRequestFail() {
                        ToastUtils.showMessage(
                                getString(R.string.str_doSomeThingFail),
                                getApplicationContext());
                    }

                });
    }

    /**
     * 请求服务器
     */
    public void doAuthentication2(final String imgPath) {
        // Same flow as doAuthentication, but it sends type2 and updates the second panel's flag
        // and layouts.
        NetworkTask.getInstance().doAuthentication(
                doctorBean.getId(),
                imgPath,
                type2,
                new ResponseCallback<Object>(new TypeToken<JsonBean>() {
                }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        if (customProgressDialog != null)
                            customProgressDialog.dismiss();
                    }

                    public void onSuccess(Object obj) {
                        if (TextUtils.isEmpty(imgPath)) {
                            isSecondPageHasSubmited = false;
                            layout_upload_after2.setVisibility(View.GONE);
                            layout_upload_before2.setVisibility(View.VISIBLE);
                        } else {
                            isSecondPageHasSubmited = true;
                        }
                        ToastUtils.showMessage(
                                getString(R.string.str_doSomeThingSuccess),
                                getApplicationContext());
                        EventBus.getDefault().post(true);// 传递用户信息
                        EventBus.getDefault().post(122);// 传递个人中心信息

                        // Only for type2 6 is the second verified flag updated and doctorBean
                        // posted.
                        if (type2 == 6) {// 主治证明
                            doctorBean
                                    .setTowspecialverified(TextUtils.isEmpty(imgPath) ? 0
                                            : 1);
                            EventBus.getDefault().post(doctorBean);// 传递科室权限
                        }
                    }

                    public void onFail(String status, String msg) {
                        ToastUtils
                                .showMessage(
                                        TextUtils
                                                .isEmpty(msg) ? getString(R.string.str_doSomeThingFail)
                                                : msg, getApplicationContext());
                    }

                    public void onRequestFail() {
                        ToastUtils.showMessage(
                                getString(R.string.str_doSomeThingFail),
                                getApplicationContext());
                    }

                });
    }


    /**
     * 图片上传至服务器
     */
    public void uploadImage(final String filePath) {
        final File file = new File(filePath);
        // A missing file stops the upload before the dialog opens, so no message reaches handler.
        if (!file.exists()) {// 判断图片文件是否存在
            ToastUtils.showMessage("图片已不存在，请重新选择", getApplicationContext());
            return;
        }

        // Created once and reused by later uploads; it is shown before the thread starts so the
        // user sees it right away.
        if (customProgressDialog == null) {
            customProgressDialog = DefineCustomProgressDialog.createDialog(this)
                    .setMessage("正在上传图片");
        }
        customProgressDialog.show();
        // The network upload runs off the main thread, and every UI change goes back through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This single result message is sent in finally, so each upload ends with exactly
                // one success or failure message, after any number of progress messages.
                android.os.Message message = new android.os.Message();
                try {

                    Map<String, String> params = new HashMap<String, String>();
                    // The access token from the app's login state goes along as a form field with
                    // the image part.
                    params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());

                    String result = HttpUtils.uploadFileWithProgress(
                            "https://app.example/api/image/upload",
                            "image",
                            params,
                            file,
                            new ProgressOutHttpEntity.ProgressListener() {
                                @Override
                                public void transferred(long num) {
                                    LogUtil.i("Progress",
                                            "Progress  " + num);
                                    android.os.Message message = new android.os.Message();
                                    message.what = 99;
                                    // The listener's long count is cast into arg1, which handler
                                    // shows as the percentage text.
                                    message.arg1 = (int) num;
                                    handler.sendMessage(message);
                                }
                            });
                    LogUtil.i("result", "upload image     " + result);

                    // A non-empty body is parsed, and its data (an UploadImgBean with the image
                    // link) becomes the message object. The local photo.png is deleted only after
                    // this succeeds; an empty body becomes failure code 1.
                    if (!TextUtils.isEmpty(result)) {
                        System.out.println(result);
                        JsonBean<UploadImgBean> response = new Gson().fromJson(result,
                                new TypeToken<UploadImgBean>() {
                                }.getType());
                        message.obj = response.getData();
                        message.what = 0;
                        file.delete();
                    } else {
                        message.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the upload or from parsing turns into failure code 1.
                    message.what = 1;
                } finally {
                    // Always reached, so handler always gets a final code and dismisses the
                    // progress dialog.
                    handler.sendMessage(message);
                }
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker leaves every view and field unchanged.
        if (resultCode == Activity.RESULT_OK) {

            try {
                // tag still holds the panel tapped before the picker opened, so the result goes to
                // that panel.
                if (tag == 1) {
                    // 获取图片
                    if (requestCode == REQUESTCODE_PHOTOGRAPH) {// 拍照
                        // Camera case: reads the file the camera wrote and scales it, passing the
                        // rotation read from the file and the bounds 720 and 1080.
                        String photoPath = CacheUtil.getSDPath(getApplicationContext()) + File.separator + "photo.png";
                        bitmap = PictureUtils.getSmallBitmap(photoPath, PictureUtils.readPictureDegree(photoPath), 720, 1080);
                    } else if (requestCode == REQUESTCODE_ALBUM) {// 选择图库
                        Uri uri = data.getData();
                        ContentResolver cr = this.getContentResolver();
                        // Gallery case: opens the Uri twice, because getSmallBitmap takes two
                        // streams, and passes the rotation read through the resolver.
                        bitmap = PictureUtils.getSmallBitmap(cr.openInputStream(uri), cr.openInputStream(uri), PictureUtils.readPictureDegree(cr, uri), 720, 1080);
                    }

                    // Both sources are rewritten to the same photo.png, so the upload always reads
                    // one fixed file, and a successful upload deletes it.
                    String photoPath = CacheUtil.getSDPath(getApplicationContext()) + File.separator + "photo.png";
                    PictureUtils.saveBitmap(bitmap, photoPath, false);

                    // The preview and the upload-after layout are shown before the upload
                    // finishes; a failed upload does not switch them back.
                    img_selectImg.setImageBitmap(bitmap);//选取的图片
                    layout_upload_before.setVisibility(View.GONE);
                    layout_upload_after.setVisibility(View.VISIBLE);
                    uploadImage(photoPath);
                } else if (tag == 2) {
                    if (requestCode == REQUESTCODE_PHOTOGRAPH) {// 拍照
                        String photoPath = CacheUtil.getSDPath(getApplicationContext()) + File.separator + "photo.png";
                        // The second panel repeats the same steps into bitmap2 and the second
                        // panel's views.
                        bitmap2 = PictureUtils.getSmallBitmap(photoPath, PictureUtils.readPictureDegree(photoPath), 720, 1080);
                    } else if (requestCode == REQUESTCODE_ALBUM) {// 选择图库
                        Uri uri = data.getData();
                        ContentResolver cr = this.getContentResolver();
                        bitmap2 = PictureUtils.getSmallBitmap(cr.openInputStream(uri), cr.openInputStream(uri), PictureUtils.readPictureDegree(cr, uri), 720, 1080);
                    }

                    String photoPath = CacheUtil.getSDPath(getApplicationContext()) + File.separator + "photo.png";
                    PictureUtils.saveBitmap(bitmap2, photoPath, false);

                    img_selectImg2.setImageBitmap(bitmap2);//选取的图片
                    layout_upload_before2.setVisibility(View.GONE);
                    layout_upload_after2.setVisibility(View.VISIBLE);
                    uploadImage(photoPath);
                }

            } catch (Exception e) {
                // Errors such as a stream that can't be opened are only printed; if one is thrown
                // before the layouts switch, the panel stays as it was and nothing is uploaded.
                e.printStackTrace();
            }
        }
    }

}
