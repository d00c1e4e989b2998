/*
 * Lets a doctor pick a certificate photo from the camera or gallery, upload it, and submit the
 * returned image URL for the credential kind given by the "type" extra. Submitting an empty path
 * instead clears the stored certificate. onCreate reads the intent extras and sets up the view
 * according to whether an existing AuthenticationInfoBean was passed in. Taps lead to picker
 * dialogs, then onActivityResult scales the picture, saves it to a shared photo.png path and calls
 * uploadImage. Its background thread reports progress and outcome through handler on the main
 * thread, which calls doAuthentication; on success that method posts EventBus events and finishes
 * the activity.
 */
package com.meldenor.app2.activity.ui.doctor;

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
 * 
 * @Description:完善资料，认证界面
 * 
 */
public class IdentityAuthenticationActivity extends BaseActivity implements OnClickListener {

	public static final String	LOG_TAG				= IdentityAuthenticationActivity.class.getSimpleName();

	// 标识
	public static final int	REQUESTCODE_ALBUM		= 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera result from a gallery result.
	 */
	public static final int	REQUESTCODE_PHOTOGRAPH	= 2;

	private ImageButton		ib_back;
	private TextView		tv_title, tv_describe, tv_checkexample;
	private ImageButton		img_add;
	private ImageView		img_selectImg;
	private RelativeLayout	layout_upload_before, layout_upload_after, layout_pointout;

	private String			content;
	/**
	 * Credential kind from the "type" extra, defaulting to 0; it picks the title, is sent by
	 * doAuthentication, and decides which DoctorBean flag onSuccess updates.
	 */
	private int				type;
	private Intent			intent;
	/**
	 * Holds the scaled picture from the latest activity result; it is written to photo.png and
	 * shown in img_selectImg before upload.
	 */
	private Bitmap			bitmap, bitmap2;

	/**
	 * Created lazily in uploadImage, so it is still null when a delete is submitted without any
	 * upload in this session.
	 */
	private DefineCustomProgressDialog			customProgressDialog;
	/**
	 * Both action sheets are built on first use and then reused for later taps.
	 */
	private ActionSheetDialog	actionSheetDialog, changeOrDelDialog;
	private IOSAlertDialog			iosAlertDialog;

	/**
	 * Read from the "doctorBean" extra; initView (when a certificate exists) and onClick call
	 * getPublish on it without a null check, so callers must supply it.
	 */
	private DoctorBean			doctorBean;
	// 执业的相片或者url，有这个说明已经认证过了
	private AuthenticationInfoBean	authenticationInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_identityauthentication);
		// Views are bound first because initView writes to them, and intent data is read before
		// initView because initView branches on type and authenticationInfoBean.
		this.findViewById();
		this.getIntentData();
		this.initView();
		this.initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		img_add = (ImageButton) this.findViewById(R.id.img_add);

		img_selectImg = (ImageView) this.findViewById(R.id.img_selectImg);
		tv_describe = (TextView) this.findViewById(R.id.tv_describe);
		layout_upload_before = (RelativeLayout) this.findViewById(R.id.layout_upload_before);
		layout_upload_after = (RelativeLayout) this.findViewById(R.id.layout_upload_after);
		tv_describe = (TextView) this.findViewById(R.id.tv_describe);
		tv_checkexample = (TextView) this.findViewById(R.id.tv_checkexample);
		layout_pointout = (RelativeLayout) this.findViewById(R.id.layout_pointout);
	}

	public void getIntentData() {
		if (this.getIntent() != null) {
			// 获取身份类型
			type = getIntent().getIntExtra("type", 0);
			// Assigned only when the extra is present, so the field stays null when nothing has
			// been uploaded yet, which initView and onClick use to choose the first-upload path.
			if (this.getIntent().getSerializableExtra("bean") != null)
				authenticationInfoBean = (AuthenticationInfoBean) this.getIntent().getSerializableExtra("bean");

			doctorBean = (DoctorBean) this.getIntent().getSerializableExtra("doctorBean");
		}
	}

	@Override
	protected void initView() {
		// 设置标题、类型标识
		if (type == 9) {
			tv_title.setText("身份证认证");
		} else if (type == 3) {
			tv_title.setText("医生执业证");
		} else {
			tv_title.setText("医生工作证证");
			layout_pointout.setVisibility(View.VISIBLE);
		}

		content = this.getIntent().getStringExtra("content");
		tv_title.setText(this.getString(R.string.str_mycertification));
		// Without an existing certificate the click-to-add prompt is shown; otherwise the stored
		// file URL is loaded and the layout switches to the uploaded state.
		if (authenticationInfoBean == null) {
			tv_describe.setText(this.getString(R.string.str_click_img));
		} else {
			ImageLoader.getInstance().displayImage(authenticationInfoBean.getFile_url(), img_selectImg, MyApplication.getOptions());

			layout_upload_after.setVisibility(View.VISIBLE);
			layout_upload_before.setVisibility(View.GONE);

			// Publish value 15 shows the update prompt, matching onClick, which refuses any change
			// to the file at that value.
			if (doctorBean.getPublish() == 15) {
				tv_describe.setText(getString(R.string.str_update_prompt));
			} else {
				tv_describe.setText(this.getString(R.string.str_del_img));
			}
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
		case R.id.ib_back:
			this.finish();
			break;

		case R.id.tv_checkexample:
			intent = new Intent(IdentityAuthenticationActivity.this, CertificationExampleActivity.class);
			intent.putExtra("type", type);
			this.startActivity(intent);
			break;

		case R.id.img_selectImg:
		case R.id.img_add:
			// A first upload goes straight to the source picker, while an existing certificate is
			// offered change or delete.
			if (doctorBean.getPublish() == 15)
				ToastUtils.showMessage("信息审核通过后，证明文件不能修改", getApplicationContext());
			else {
				// 需要重新上传，或者第一次执业认证
				if (authenticationInfoBean == null)
					showSelectImgDialog();

				else
					showChangeOrDelDialog();
			}
			break;
		}
	}

	/**
	 * 确认删除图片Dialog
	 */
	public void showIosAlertDialog() {
		// Confirming submits an empty path through doAuthentication; the negative button only
		// closes the dialog.
		if (iosAlertDialog == null) {
			iosAlertDialog = new IOSAlertDialog(this);
			iosAlertDialog.setShowMsg(false);
			iosAlertDialog.setPrompt_content_value(getString(R.string.str_confirmDeleteImg));
			iosAlertDialog.builder()
					.setTitle(getString(R.string.str_prompt))//
					.setMsg("")//
					.setPositiveButton(getString(R.string.str_title_ok), new OnClickListener() {
						@Override
						public void onClick(View v) {
							doAuthentication("");
						}
					})//
					.setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}

		iosAlertDialog.show();
	}

	/**
	 * 更换或者删除图片Dialog
	 */
	public void showChangeOrDelDialog() {
		// Change re-enters the source picker, so a replacement follows the same upload path as a
		// first upload; delete asks for confirmation first.
		if (changeOrDelDialog == null) {
			changeOrDelDialog = new ActionSheetDialog(this)//
					.setCancelable(false)//
					.setCanceledOnTouchOutside(false)//
					.addSheetItem("更换图片", SheetItemColor.Green, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							showSelectImgDialog();
						}
					})//
					.addSheetItem("删除图片", SheetItemColor.Red, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							showIosAlertDialog();
						}
					})//
					.builder();
			changeOrDelDialog.setCancelColor(this.getResources().getColor(R.color.green));
		}
		changeOrDelDialog.show();
	}

	public void showSelectImgDialog() {
		if (actionSheetDialog == null) {
			actionSheetDialog = new ActionSheetDialog(this)//
					.setCanceledOnTouchOutside(false)//
					.addSheetItem("拍照", SheetItemColor.Green, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The camera writes the full image to photo.png in the cache
							// directory, and onActivityResult reads it back from that same path
							// rather than from the result intent.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 将拍照结果保存至photo_file的Uri中，不保留在相册中
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CacheUtil.getSDPath(getApplicationContext()), "photo.png")));
							startActivityForResult(intent, REQUESTCODE_PHOTOGRAPH);
						}
					})//
					.addSheetItem("从相册选择", SheetItemColor.Green, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// Limited to openable image content; the chosen Uri returns in
							// data.getData() under REQUESTCODE_ALBUM.
							Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"

							innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
							innerIntent.setType("image/*");
							startActivityForResult(Intent.createChooser(innerIntent, "选择图片"), REQUESTCODE_ALBUM);
						}
					})//
					.builder();
			actionSheetDialog.setCancelColor(this.getResources().getColor(R.color.green));
		}
		actionSheetDialog.show();
	}

	/**
	 * Submits the doctor id, image path and type; called with an uploaded image_href from handler,
	 * or with "" from the delete confirmation.
	 */
	public void doAuthentication(final String imgPath) {
		// 提交认证图片地址，空地址表示删除
		NetworkTask.getInstance().doAuthentication(doctorBean.getId(), imgPath, type, new ResponseCallback<Object>(new TypeToken<JsonBean>() {
		}.getType()) {

			@Override
			public void onRequestFinish() {
				super.onRequestFinish();
				// The null check covers the delete path, where no upload created the dialog.
				if (customProgressDialog != null)
					customProgressDialog.dismiss();
			}

			@Override
			public void onSuccess(Object obj) {
				// A delete returns the screen to the upload-before layout.
				if (TextUtils.isEmpty(imgPath)) {
					layout_upload_after.setVisibility(View.GONE);
					layout_upload_before.setVisibility(View.VISIBLE);
				}
				ToastUtils.showMessage(IdentityAuthenticationActivity.this.getString(R.string.str_doSomeThingSuccess), getApplicationContext());
				// Subscribers receive true and 122 on every success; then the flag is 1 for a
				// non-empty path and 0 for an empty one, so type 11 with "" sets
				// towspecialverified to 0. Types other than 3, 9 and 11 skip the flag update and
				// the doctorBean post.
				EventBus.getDefault().post(true);
				EventBus.getDefault().post(122);
				switch (IdentityAuthenticationActivity.this.type) {
				case 3:
					doctorBean.setSpecialverified(TextUtils.isEmpty(imgPath) ? 0 : 1);
					EventBus.getDefault().post(doctorBean);
					break;

				case 9:
					doctorBean.setSpecialverified(TextUtils.isEmpty(imgPath) ? 0 : 1);
					EventBus.getDefault().post(doctorBean);
					break;

				case 11:
					doctorBean.setTowspecialverified(TextUtils.isEmpty(imgPath) ? 0 : 1);
					EventBus.getDefault().post(doctorBean);
					break;
				}
				IdentityAuthenticationActivity.this.finish();
			}

			@Override
			public void onFail(String status, String msg) {
				// The server's message is shown when present, else a generic failure; the activity
				// stays open so the user can retry.
				ToastUtils.showMessage(TextUtils.isEmpty(msg) ? IdentityAuthenticationActivity.this.getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
			}

			@Override
			public void onRequestFail() {
				ToastUtils.showMessage(IdentityAuthenticationActivity.this.getString(R.string.str_doSomeThingFail), getApplicationContext());
			}

		});
	}

	// 上传图片
	public void uploadImage(final String filePath) {

		final File file = new File(filePath);
		// A missing file (for example after a previous successful upload deleted it) stops here
		// before any dialog or thread starts.
		if (!file.exists()) {
			ToastUtils.showMessage("图片已不存在，请重新选择", getApplicationContext());
		} else {
			if (customProgressDialog == null) {
				customProgressDialog = DefineCustomProgressDialog.createDialog(this).setMessage("正在上传图片");
			}
			customProgressDialog.show();
			// The blocking HTTP upload runs off the main thread; results reach handler as what 99
			// with arg1 set to the transferred byte count, what 0 with the UploadImgBean in obj,
			// or what 1 on failure.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						Map<String, String> params = new HashMap<String, String>();
						// The access token comes from the logged-in session held by MyApplication.
						params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
						String result = HttpUtils.uploadFileWithProgress("https://app.upload.example/api/image/upload", "image", params, file, new ProgressOutHttpEntity.ProgressListener() {
							@Override
							public void transferred(long transferedBytes) {
								LogUtil.i("Progress", "Progress  " + transferedBytes);
								Message msg = new Message();
								msg.what = 99;
								msg.arg1 = (int) transferedBytes;
								handler.sendMessage(msg);
							}
						});
						LogUtil.i("result", "upload image     " + result);
						if (!TextUtils.isEmpty(result)) {
							System.out.println(result);
							JsonBean<UploadImgBean> jsonBean = new Gson().fromJson(result, UploadImgBean.class);

							msg.obj = jsonBean.getData();
							msg.what = 0;
							// The local photo.png is removed after a successful parse, so the next
							// pick must write a fresh file.
							file.delete();
						} else {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					} finally {
						// Sending in finally guarantees one completion message per upload, so the
						// progress dialog is always dismissed by handler.
						handler.sendMessage(msg);
					}

				}
			}).start();
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * update views and dialogs.
	 */
	private Handler	handler	= new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									// Success forwards image_href to doAuthentication; 99 only
									// updates the dialog text; any other value shows the failure
									// toast.
									if (msg.what == 0) {
										UploadImgBean uploadImgBean = (UploadImgBean) msg.obj;
										doAuthentication(uploadImgBean.getImage_href());
										customProgressDialog.dismiss();
									} else {
										if (msg.what == 99) {
											customProgressDialog.setMessage("上传进度:" + msg.arg1 + "%");
										} else {
											ToastUtils.showMessage("上传图片失败", getApplicationContext());
											customProgressDialog.dismiss();
										}
									}
								}
							};

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick returns without touching the view or starting an upload.
		if (resultCode != RESULT_OK)
			return;
		try {
			String photo = "";
			// The camera file is scaled to 720 by 1080 bounds and rotated by its stored
			// orientation; the gallery Uri is opened twice because getSmallBitmap takes two
			// streams.
			if (requestCode == REQUESTCODE_PHOTOGRAPH) {
				photo = CacheUtil.getSDPath(getApplicationContext()) + File.separator + "photo.png";
				bitmap = PictureUtils.getSmallBitmap(photo, PictureUtils.readPictureDegree(photo), 720, 1080);

			} else if (requestCode == REQUESTCODE_ALBUM) {
				Uri uri = data.getData();

				ContentResolver cr = this.getContentResolver();
				bitmap = PictureUtils.getSmallBitmap(cr.openInputStream(uri), cr.openInputStream(uri), PictureUtils.readPictureDegree(cr, uri), 720, 1080);
			}
			// Both sources are re-saved to photo.png, so the scaled bitmap, not the original, is
			// what gets uploaded.
			photo = CacheUtil.getSDPath(getApplicationContext()) + File.separator + "photo.png";
			PictureUtils.saveBitmap(bitmap, photo, false);
			img_selectImg.setImageBitmap(bitmap);
			layout_upload_before.setVisibility(View.GONE);
			layout_upload_after.setVisibility(View.VISIBLE);
			uploadImage(photo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
