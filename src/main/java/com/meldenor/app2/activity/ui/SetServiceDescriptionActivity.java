/*
 * Lets a user edit a service's description text and single picture, then saves them through the
 * network layer. The ServiceBean arrives in the launch intent and fills the form, and editing is
 * refused while its publish value is 5 or 15. A picture from the camera or gallery is scaled,
 * written to one shared photo.png in the cache path and kept in the bitmap field. On save, that
 * file is uploaded on a worker thread whose Handler messages bring progress and the resulting link
 * back to the UI thread. The bean is then sent as a clinic or doctor service update, posted on
 * EventBus, and the screen closes.
 */
package com.meldenor.app2.activity.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ProgressOutHttpEntity;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ServiceBean;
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

public class SetServiceDescriptionActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Request codes handed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    public static final int REQUESTCODE_ALBUM = 1;
    public static final int REQUESTCODE_PHOTOGRAPH = 2;
    public static final int REQUESTCODE_CUTTING = 3;

    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_msg;
    private TextView tv_title;
    private TextView tv_num;
    private EditText et_content;
    private ImageButton ib_back;
    private ImageView img_add;
    private ImageView img;
    /**
     * Locally chosen picture not yet uploaded. Non-null means the next save uploads photo.png
     * before updating the bean; null means the bean is sent straight away.
     */
    private Bitmap bitmap;

    private ActionSheetDialog actionSheetDialog;
    private ActionSheetDialog changeOrDelDialog;
    /**
     * Character budget for the counter: remaining is totalNumber minus the text length, so 37
     * characters leave 963.
     */
    private int totalNumber = 1000;
    private DefineCustomProgressDialog customProgressDialog;
    private ServiceBean serviceBean;
    private IOSAlertDialog iosAlertDialog;
    private DisplayImageOptions imgOptions;
    /**
     * Selects the update endpoint. The value 2, which is also the default when the intent has no
     * "type" extra, uses the clinic call; any other value uses the doctor call.
     */
    private int type;

    /**
     * Views are looked up before getIntentData because showInfo, which getIntentData may call,
     * writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setservicedes);
        findViewById();
        getIntentData();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        img = (ImageView) findViewById(R.id.img);
        img_add = (ImageView) findViewById(R.id.img_add);
        et_content = (EditText) findViewById(R.id.et_serviceContent);
        tv_num = (TextView) findViewById(R.id.tv_num);
    }

    public void getIntentData() {
        // The bean is read from the "serviceBean" serializable extra. The click handlers, check
        // and updateServiceInfo all read serviceBean, so they rely on this extra having been
        // supplied.
        if (getIntent() != null) {
            serviceBean = (ServiceBean) getIntent().getSerializableExtra(
                    "serviceBean");
            type = getIntent().getIntExtra("type", 2);
            if (serviceBean != null) {
                showInfo();
            }
        }
    }

    @Override
    protected void initView() {
        tv_left.setVisibility(View.GONE);
        ib_back.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.str_save);
        tv_title.setText(R.string.str_setServiceDes);
        tv_num.setText("可输入" + totalNumber + "个文字");
    }

    public void showInfo(){
        // Picks the hint text from the publish value. 0, 5 and 15 each have their own string, and
        // every other value gets the delete-picture hint.
        switch (serviceBean.getPublish()) {
            case 0:
                tv_msg.setText(R.string.str_click_img);
                break;
            case 5:
                tv_msg.setText(R.string.str_update_verifying);
                break;
            case 15:
                tv_msg.setText(R.string.str_update_prompt);
                break;
            default:
                tv_msg.setText(R.string.str_del_img);
                break;
        }
        // A non-empty image link is loaded into img and the add button is hidden, so onClick
        // treats the bean as already having a picture.
        if (!TextUtils.isEmpty(serviceBean.getImages())) {
            ImageLoader.getInstance().displayImage(serviceBean.getImages(),
                    img,getServiceDesImgOption());
            img_add.setVisibility(View.GONE);
        }

        // Example: a 40-character description sets the counter to 1000 - 40 = 960.
        if (!TextUtils.isEmpty(serviceBean.getDescriptions())) {
            et_content.setText(serviceBean.getDescriptions());
            tv_num.setText("可输入"
                    + (totalNumber - serviceBean.getDescriptions().length())
                    + "个文字");
        }
    }

    /**
     * Builds the options only on the first call and keeps them in imgOptions, so every later
     * displayImage call reuses the same instance.
     */
    public DisplayImageOptions getServiceDesImgOption(){
        if (imgOptions==null) {
            imgOptions = new DisplayImageOptions.Builder()
                    // 设置图片加载过程中显示的默认图片
                    .showImageOnLoading(R.drawable.services_default_figure)
                    // 设置当url为空或者图片加载异常时显示的默认图片
                    .showImageForEmptyUri(R.drawable.services_default_figure)
                    // 设置当图片加载失败时显示的默认图片
                    .showImageOnFail(R.drawable.services_default_figure)
                            // 设置为TRUE将告诉加载程序图像已经处理调整方向
                    .considerExifParams(true)
                            // 设置为TRUE将导致内存缓存图像
                    .cacheInMemory(false)
                            // 设置为TRUE将导致光盘缓存图像
                    .cacheOnDisc(true).build();
        }
        return imgOptions;
    }


    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        img.setOnClickListener(this);
        img_add.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        et_content.addTextChangedListener(biographyTextWatcher);
    }

    /**
     * 文本输入字数判断
     */
    TextWatcher biographyTextWatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged, which Android calls before afterTextChanged
        // for the same edit, so afterTextChanged reads the current content.
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter only refreshes while the length is within the budget. Past 1000
            // characters it keeps the last number shown.
            if (temp.length() <= totalNumber) {
                tv_num.setText("可输入" + (totalNumber - temp.length()) + "个文字");
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.img:
            case R.id.img_add:
                // check refuses picture edits for publish 5 or 15. Either a remote link or an
                // unsaved bitmap counts as an existing picture and opens the change/delete sheet;
                // otherwise the source picker opens directly.
                if (check()) {
                    if (!TextUtils.isEmpty(serviceBean.getImages())
                            || bitmap != null) {
                        showChangeOrDelDialog();
                    } else {
                        showSelectImgDialog();
                    }
                }
                break;
            case R.id.tv_right:
                if (check()) {
                    if (serviceBean.getPublish()==15) {
                        new IOSAlertDialog(this)
                                .builder()
                                .setTitle(getString(R.string.str_prompt))
                                .setPrompt_content_value(
                                        getString(R.string.str_update_examineSuccess))
                                .setCancelable(false)
                                .setPositiveButton(
                                        getString(R.string.str_title_ok),
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                updateServiceDes();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.str_cancel),
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();

                    }else {
                        updateServiceDes();
                    }
                }
                break;
        }
    }

    /**
     * With a pending bitmap, the upload runs first, and its handler copies the text and the new
     * image link into the bean before updating. Without one, the text is copied here and the
     * update is sent at once.
     */
    public void updateServiceDes(){
        if (bitmap != null) {
            uploadImage();
        } else {
            serviceBean.setDescriptions(et_content.getText().toString());
            updateServiceInfo();
        }
    }

    /**
     * Returns false and shows a toast for publish 5 or 15; any other value allows the edit or save
     * to go ahead.
     */
    public boolean check() {
        switch (serviceBean.getPublish()) {
            case 5:
                ToastUtils.showMessage(getString(R.string.str_update_verifying),
                        getApplicationContext());
                return false;
            case 15:
                ToastUtils.showMessage(getString(R.string.str_update_prompt),
                        getApplicationContext());
                return false;
            default:
                return true;
        }

    }

    /**
     * The confirmation dialog is built once and reused. Confirming clears both the pending bitmap
     * and the bean's image link, so the next save takes the no-upload branch and sends an empty
     * image. Nothing is sent until the user saves.
     */
    public void showIosDialog() {
        if (iosAlertDialog == null) {
            iosAlertDialog = new IOSAlertDialog(this);
            iosAlertDialog.setShowMsg(false);
            iosAlertDialog
                    .setPrompt_content_value(getString(R.string.str_confirmDeleteImg));
            iosAlertDialog
                    .builder()
                    .setTitle(getString(R.string.str_prompt))
                    .setMsg("")
                    .setPositiveButton(getString(R.string.str_title_ok),
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    bitmap = null;
                                    serviceBean.setImages("");
                                    img.setImageResource(R.drawable.rectangle);
                                    img_add.setVisibility(View.VISIBLE);
                                }
                            })
                    .setNegativeButton(getString(R.string.str_cancel),
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
        }
        iosAlertDialog.show();
    }

    /**
     * Built once on first use and reused. "Change" reopens the source picker; "delete" goes
     * through the confirmation dialog.
     */
    public void showChangeOrDelDialog() {
        if (changeOrDelDialog == null) {
            changeOrDelDialog = new ActionSheetDialog(this).setCancelable(false)
                    .setCanceledOnTouchOutside(false).addSheetItem("更换图片",
                            SheetItemColor.Green, new OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    showSelectImgDialog();
                                }
                            }).addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    showIosDialog();
                                }
                            }).builder();
            changeOrDelDialog.setCancelColor(getResources().getColor(
                    R.color.green));
        }

        changeOrDelDialog.show();
    }

    public void showSelectImgDialog() {
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("拍照", SheetItemColor.Green,
                            new OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    // The camera writes its result to photo.png in the cache path.
                                    // onActivityResult reads the same file, and uploadImage sends
                                    // it.
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(CacheUtil
                                                    .getSDPath(getApplicationContext()), "photo.png")));
                                    startActivityForResult(intent,
                                            REQUESTCODE_PHOTOGRAPH);
                                }
                            })
                    .addSheetItem("从相册选择", SheetItemColor.Green,
                            new OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    // The gallery result comes back as a content uri in
                                    // onActivityResult under REQUESTCODE_ALBUM.
                                    Intent innerIntent = new Intent(
                                            Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
                                    innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                    innerIntent.setType("image/*");
                                    Intent wrapperIntent = Intent.createChooser(
                                            innerIntent, "选择图片");
                                    startActivityForResult(wrapperIntent,
                                            REQUESTCODE_ALBUM);

                                }
                            }).builder();
            actionSheetDialog.setCancelColor(getResources().getColor(
                    R.color.green));
        }
        actionSheetDialog.show();
    }

    /**
     * Shows the progress dialog, then uploads photo.png with the access token on a new thread so
     * the network call stays off the UI thread. All UI changes from that thread go through
     * handler.
     */
    public void uploadImage() {
        if (customProgressDialog == null) {
            customProgressDialog = DefineCustomProgressDialog
                    .createDialog(this).setMessage("正在上传图片");
        }
        customProgressDialog.show();
        customProgressDialog.setMessage("0%");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This single message carries the final outcome. It has what 0 with the
                // UploadImgBean in obj when the status is "200", otherwise what 1, and the finally
                // block sends it once even after an exception.
                Message message=new Message();
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", MyApplication.getInstance().loginBean
                            .getAccess_token());
                    String result = HttpUtils.uploadFileWithProgress(
                            "https://app.clinic.example/api/image/upload", "image", params,new File(
                            CacheUtil.getSDPath(getApplicationContext())
                                    + File.separator + "photo.png"),new ProgressOutHttpEntity.ProgressListener(){

                                @Override
                                public void transferred(long transferedBytes) {
                                    LogUtil.i("Progress", "Progress  " + transferedBytes);
                                    // Each progress report uses its own Message with what 99. The
                                    // outcome message is sent only at the end, and one Message
                                    // cannot sit in the queue twice.
                                    Message message=new Message();
                                    message.what=99;
                                    // arg1 holds the transferred value cast to int, which the
                                    // handler writes into the dialog text.
                                    message.arg1=(int)transferedBytes;
                                    handler.sendMessage(message);
                                }
                            });

                    if (!TextUtils.isEmpty(result)) {
                        LogUtil.i("",result);
                        JsonBean<UploadImgBean> jsonBean = new Gson().fromJson(
                                result, UploadImgBean.class);
                        // Only status "200" counts as success. An empty body, any other status or
                        // any thrown exception leads to what 1.
                        if ("200".equals(jsonBean.getStatus())) {
                            message.obj = jsonBean.getData();
                            message.what=0;
                        } else {
                            message.what=1;
                        }

                    } else {
                        message.what=1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what=1;
                } finally {
                    handler.sendMessage(message);
                }

            }
        }).start();

    }

    /**
     * Reuses the dialog left over from uploadImage when there is one, which is why its message is
     * set again here. It is shown only while hidden and while the activity is not finishing.
     */
    public void updateServiceInfo() {
        if (customProgressDialog == null) {
            customProgressDialog = DefineCustomProgressDialog
                    .createDialog(this).setMessage("正在修改信息");
        }
        if (!customProgressDialog.isShowing()&&!isFinishing()) {
            customProgressDialog.setMessage("正在修改信息");
            customProgressDialog.show();
        }
        // A publish value of 15 is sent as 5.
        if (serviceBean.getPublish()==15) {
            serviceBean.setPublish(5);
        }
        ResponseCallback<ServiceBean> responseCallback = new ResponseCallback<ServiceBean>(
                new TypeToken<JsonBean<ServiceBean>>() {
                }.getType()) {

            @Override
            public void onSuccess(ServiceBean obj) {
                // After success, an empty image link resets the preview to the blank rectangle and
                // shows the add button again before the screen closes.
                if (TextUtils.isEmpty(serviceBean.getImages())) {
                    img.setImageResource(R.drawable.rectangle);
                    img_add.setVisibility(View.VISIBLE);
                }
                ToastUtils.showMessage(
                        getString(R.string.str_updateSuccess),
                        getApplicationContext());
                // Subscribers receive this same updated bean object, and then the activity
                // finishes.
                EventBus.getDefault().post(serviceBean);
                SetServiceDescriptionActivity.this.finish();
            }

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                // Closes the progress dialog when the callback reports that the request has
                // finished.
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            }

            @Override
            public void onRequestFail() {
                    ToastUtils.showMessage(
                            getString(R.string.str_updateFail),
                            getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                // Shows the server's message when there is one, and falls back to the generic
                // failure string when it is empty.
                ToastUtils.showMessage(
                        TextUtils.isEmpty(msg) ? getString(R.string.str_updateFail) : msg,
                        getApplicationContext());
            }
        };

        if (type == 2) {//门诊
            NetworkTask.getInstance().updateClinicService(serviceBean, MyApplication.getInstance().loginBean.getAccess_token(), responseCallback);
        }else {//医生
            NetworkTask.getInstance().updateDoctorService(serviceBean, MyApplication.getInstance().loginBean.getAccess_token(), responseCallback);
        }
    }

    /**
     * Created as an activity field on the UI thread, so handleMessage runs there and may touch
     * views for messages sent from the upload thread. what 0 means success, 99 means progress, and
     * anything else means failure.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0) {
                // Trace for what 0: the bean gets the uploaded link and the current text, and the
                // dialog is dismissed. updateServiceInfo then shows it again with the update
                // message, since it is no longer showing.
                serviceBean.setImages(((UploadImgBean)msg.obj).getImage_href());
                serviceBean.setDescriptions(et_content.getText().toString());
                customProgressDialog.dismiss();
                updateServiceInfo();
            }else if(msg.what==99){
                customProgressDialog.setMessage("上传进度:"+msg.arg1+"%");
            }else{
                customProgressDialog.dismiss();
                ToastUtils.showMessage("上传图片失败", getApplicationContext());
            }
        }
    };



    /**
     * 处理拍照或相册选择返回的图片，压缩后保存并显示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent imageReturnIntent) {
        // A non-OK result, such as a cancelled camera or picker, leaves bitmap and the preview
        // unchanged.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == REQUESTCODE_PHOTOGRAPH) {
                    String filePath = CacheUtil.getSDPath(getApplicationContext())
                            + File.separator + "photo.png";
                    // Decodes the camera's file together with the degree that readPictureDegree
                    // reads from that same file.
                    bitmap=PictureUtils.getSmallBitmap(filePath,PictureUtils.readPictureDegree(filePath), 720, 1080);
                    } else if (requestCode == REQUESTCODE_ALBUM) {
                    Uri uri = imageReturnIntent.getData();
                    ContentResolver cr = this.getContentResolver();

                    // Opens two separate streams on the same uri for getSmallBitmap, plus the
                    // degree read through the content resolver.
                    bitmap = PictureUtils.getSmallBitmap(cr.openInputStream(uri), cr.openInputStream(uri),PictureUtils.readPictureDegree(getContentResolver(),uri), 720, 1080);
                }
                // Both sources end up in photo.png, replacing the camera file or any earlier pick,
                // so uploadImage sends the picture now shown in img.
                PictureUtils.saveBitmap(bitmap, CacheUtil.getSDPath(getApplicationContext())
                        + File.separator + "photo.png",false);
                img.setImageBitmap(bitmap);
                img_add.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any failure while opening, decoding or saving shows a toast asking the user to
                // choose again.
                e.printStackTrace();
                ToastUtils.showMessage("图片获取失败，请重新选择", getApplicationContext());
            }

        }
    }
}
