/*
 * Changes an avatar through a chain of activity results. Tapping the image or its label opens an
 * ActionSheetDialog with camera and album choices, and either result feeds startPhotoZoom. The
 * crop result is saved over avatar.png, shown, and then uploaded. All three steps share that one
 * file from getPhotoFile(): the camera writes it, the crop result overwrites it, and uploadImage
 * sends it. The upload runs on a new thread and reports back through runOnUiThread. A 200 reply
 * with data updates doctorBean and posts the reply's UploadImgBean on the default EventBus.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

/**
 * 头像：显示当前头像，拍照或从相册选图并裁剪，上传（/api/image/upload 带 type 即保存为新头像），
 * 再发出 UploadImgBean 事件让各页面换上新头像。
 * 从医生资料页打开时带 "doctorBean" 和 "type"（0 改自己的头像，1 管理员改医生的头像），从经纪人资料页打开时带 "brokersBean"。
 */
public class IconDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These request codes route onActivityResult, where each step's result starts the next step.
     */
    private static final int REQUESTCODE_ALBUM = 1;
    private static final int REQUESTCODE_PHOTOGRAPH = 2;
    private static final int REQUESTCODE_CUTTING = 3;
    /**
     * The fixed name means every capture and every crop reuses and overwrites the same file.
     */
    private static final String PHOTO_NAME = "avatar.png";

    private ImageButton ib_back;
    private ImageView image_header;
    private TextView tv_changeicon;
    private ActionSheetDialog actionSheetDialog;
    private DoctorBean doctorBean;
    private BrokersBean brokersBean;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_details);
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        image_header = (ImageView) findViewById(R.id.image_header);
        tv_changeicon = (TextView) findViewById(R.id.tv_changeicon);
    }

    @Override
    protected void initView() {
        tv_title.setText("头像");
        doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
        brokersBean = (BrokersBean) getIntent().getSerializableExtra("brokersBean");
        // A missing extra defaults to 0. The value is sent unchanged as the upload type.
        type = getIntent().getIntExtra("type", 0);
        // The doctor bean wins if both beans are present. With neither bean, a null URI is passed
        // to ImageLoader.
        String avatar = doctorBean != null ? doctorBean.getAvatar() : brokersBean != null ? brokersBean.getAvatar() : null;
        ImageLoader.getInstance().displayImage(avatar, image_header, MyApplication.getDocLPImgOption());
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        image_header.setOnClickListener(this);
        tv_changeicon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.image_header:
            case R.id.tv_changeicon:
                // The sheet is built once and reused. builder() runs only on the first tap; later
                // taps just call show(), which lays out the same two items again.
                if (actionSheetDialog == null) {
                    actionSheetDialog = new ActionSheetDialog(this).setCancelable(true).setCanceledOnTouchOutside(true)
                            .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            openCamera();
                                        }
                                    })
                            .addSheetItem("从相册选择头像", ActionSheetDialog.SheetItemColor.Green,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            openPhotos();
                                        }
                                    }).builder();
                }
                actionSheetDialog.show();
                break;
            default:
                break;
        }
    }

    private File getPhotoFile() {
        // The path is recomputed on every call, and each step depends on it resolving to the same
        // file.
        return new File(CacheUtil.getSDPath(this), PHOTO_NAME);
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file instead of returning it in the result,
            // which is why the PHOTOGRAPH case checks the file and not data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
            startActivityForResult(intent, REQUESTCODE_PHOTOGRAPH);
        } catch (Exception e) {
            ToastUtils.showMessage("无法打开相机", this);
        }
    }

    private void openPhotos() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUESTCODE_ALBUM);
        } catch (Exception e) {
            ToastUtils.showMessage("无法打开相册", this);
        }
    }

    /**
     * 把所选图片裁成 133x133 的正方形
     */
    private void startPhotoZoom(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 133);
            intent.putExtra("outputY", 133);
            intent.putExtra("scale", true);
            // return-data asks for the cropped bitmap to come back in the result extras under
            // "data", which is where the CUTTING case reads it.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUESTCODE_CUTTING);
        } catch (Exception e) {
            ToastUtils.showMessage("无法裁剪图片", this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step ends the chain silently.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUESTCODE_PHOTOGRAPH:
                // The camera result may carry no data, so the existence of the output file is the
                // signal that a photo was taken.
                if (getPhotoFile().exists()) {
                    startPhotoZoom(Uri.fromFile(getPhotoFile()));
                }
                break;
            case REQUESTCODE_ALBUM:
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case REQUESTCODE_CUTTING:
                if (data != null && data.getExtras() != null) {
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    if (bitmap != null) {
                        // The crop bitmap overwrites the camera file because uploadImage sends the
                        // file, not the bitmap. The preview is set before the upload result is
                        // known.
                        PictureUtils.saveBitmap(bitmap, getPhotoFile().getAbsolutePath(), false);
                        image_header.setImageBitmap(bitmap);
                        uploadImage();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传裁好的图片并设为头像：带 type（0 自己的头像，1 管理员改医生的头像）和 doctor_id（医生的头像）上传，
     * 成功后发出 UploadImgBean（avatar 为新头像，type 同本页的 type）
     */
    private void uploadImage() {
        // The preview has already changed at this point, so offline the new image shows locally
        // even though nothing is uploaded.
        if (TUtils.getNetType(this) == 0) {
            ToastUtils.showMessage("未连接网络", this);
            return;
        }
        showDialog("正在上传图片，请稍后...");
        // The params are built on the UI thread and marked final so the worker thread can read
        // them. type is sent as a string, so 1 becomes "1", and doctor_id is sent only when a
        // doctor bean was passed in.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.getInstance().getAccessToken());
        params.put("type", type + "");
        if (doctorBean != null) {
            params.put("doctor_id", doctorBean.getId() + "");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonBean<UploadImgBean> result = null;
                // Any exception from the upload or the parsing leaves result null, which is
                // reported as a server error.
                try {
                    String json = HttpUtils.uploadFileWithProgress("http://app.health-service.example/api/image/upload",
                            "image", params, getPhotoFile(), null);
                    result = new Gson().fromJson(json, UploadImgBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable can only capture final
                // values.
                final JsonBean<UploadImgBean> answer = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is closed first, on every branch.
                        disMissDialog();
                        if (answer == null) {
                            ToastUtils.showMessage("服务器异常", getApplicationContext());
                        } else if (!"200".equals(answer.getStatus()) || answer.getData() == null) {
                            ToastUtils.showMessage(StringUtils.isEmpty(answer.getMsg()) ? "头像修改失败" : answer.getMsg(),
                                    getApplicationContext());
                        } else {
                            ToastUtils.showMessage("头像修改成功", getApplicationContext());
                            if (doctorBean != null) {
                                // Only the doctor bean held by this screen is updated here. The
                                // event below carries the new avatar to other screens.
                                doctorBean.setAvatar(answer.getData().getAvatar());
                            }
                            // Subscribers receive the UploadImgBean itself, not the JsonBean
                            // wrapper around it.
                            EventBus.getDefault().post(answer.getData());
                        }
                    }
                });
            }
        }).start();
    }
}
