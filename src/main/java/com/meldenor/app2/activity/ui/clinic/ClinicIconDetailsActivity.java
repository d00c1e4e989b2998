/*
 * Lets the user replace the clinic avatar and saves the new one to the server. Tapping the image
 * or the change text opens a camera-or-gallery sheet, and either result goes through
 * onActivityResult to a crop step. The cropped 133x133 bitmap is saved as photo.png in the cache
 * path and uploaded on a background thread. That thread reports progress and the result to the
 * handler. On success the handler puts the returned image link into the shared clinicBean and
 * calls updateClinic, and oldAvatar is restored if that save fails.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.ImageBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.widget.dialog.SamplechartDialog;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 修头像（点击头像）
 */

public class ClinicIconDetailsActivity extends BaseActivity implements View.OnClickListener {

	public static final String LOG_TAG = "IconDetailsActivity";

	/**
	 * Request codes that tell onActivityResult which step returned: album pick and camera both
	 * lead to cropping, and cropping leads to upload.
	 */
	private static final int REQUESTCODE_ALBUM = 1; // 图片来自相册选择
	private static final int REQUESTCODE_PHOTOGRAPH = 2; // 拍照
	private static final int REQUESTCODE_CUTTING = 3; // 裁剪

	/**
	 * Shared by all instances and built lazily by getOptions; loading, empty and failed images all
	 * show clinic_100.
	 */
	private static DisplayImageOptions options;

	private ImageButton ib_back;

	private TextView tv_title;
	private TextView tv_changeicon;
	private TextView tv_checkexample;
	private ImageView account_image_header;

	private String access_token;
	private DefineCustomProgressDialog customProgressDialog;

	/**
	 * Runs on the main thread for messages from the upload thread: what 0 is success with an
	 * ImageBean in obj, 99 is progress, and any other value is failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ImageBean uploadImgBean = (ImageBean) msg.obj;
				Toast.makeText(ClinicIconDetailsActivity.this.getApplicationContext(), "上传成功", Toast.LENGTH_SHORT)
						.show();
				// If the response carried no data, the toast still says success but the avatar and
				// server are left unchanged.
				if (uploadImgBean != null) {
					LogUtil.i("tyy", uploadImgBean.getImage_href());
					// This mutates the shared MyApplication clinicBean before the server confirms
					// the update; if updateClinic fails, the previous avatar is put back.
					oldAvatar = clinicBean.getAvatar();
					clinicBean.setAvatar(uploadImgBean.getImage_href());
					updateClinic();
				}
				// updateClinic is asynchronous, so the dialog closes before the clinic save
				// finishes.
				customProgressDialog.dismiss();

			} else if (msg.what == 99) {
				customProgressDialog.setMessage("上传进度:" + msg.arg1 + "%");
			} else {
				Toast.makeText(ClinicIconDetailsActivity.this.getApplicationContext(), "上传失败", Toast.LENGTH_SHORT)
						.show();
				customProgressDialog.dismiss();
			}
		}

	};
	/**
	 * The same object as MyApplication's clinicBean, so changes to it are seen elsewhere in the
	 * app.
	 */
	private ClinicBean clinicBean;
	/**
	 * Avatar link from before the upload, used by updateClinic's failure callbacks to undo the
	 * change.
	 */
	private String oldAvatar;
	private ActionSheetDialog actionSheetDialog;
	private SamplechartDialog samplechartDialog;

	/**
	 * Consumes Back key events whose repeat count is 0, which covers a normal press and release,
	 * so Back does not close the sample dialog; other keys fall through to false.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 监听退键
				if (event.getRepeatCount() == 0) {
					return true;// 拦截返回键，不关闭对话框
				}
			}
			return false;
		}

	};
	/**
	 * Last cropped bitmap from the crop result; it is also shown in the header image.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_clinic_icondetails);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_changeicon = (TextView) findViewById(R.id.tv_changeicon);
		tv_checkexample = (TextView) findViewById(R.id.tv_checkexample);

		account_image_header = (ImageView) findViewById(R.id.image_header);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void initView() {
		tv_title.setText(getString(R.string.str_clinic_manage));
		initData();
	}

	/**
	 * Needs loginBean to be set in MyApplication, or reading the token throws a
	 * NullPointerException.
	 */
	public void initData() {
		clinicBean = MyApplication.getInstance().clinicBean;
		access_token = MyApplication.getInstance().loginBean.getAccess_token();
		initViewInfo();
	}

	private void initViewInfo() {
		// With no clinic or no avatar link, nothing is loaded and the layout's own image stays.
		if (null != clinicBean) {
			if (clinicBean.getAvatar() != null) {
				ImageLoader.getInstance().displayImage(clinicBean.getAvatar(), account_image_header, getOptions());
			}
		}
	}

	/**
	 * Not synchronized; it is safe only while callers stay on the UI thread.
	 */
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			initOptions();
		}
		return options;
	}

	/**
	 * Memory caching is off and disk caching is on, so repeat displays of the same link are read
	 * from the disk cache.
	 */
	public static void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.clinic_100) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.clinic_100) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.clinic_100) // 设置图片加载/解码过程中错误时候显示的图片
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.cacheInMemory(false)// 是否立即缓存到内存中
				.cacheOnDisc(true) // 是否立即缓存到sd卡中
				.build(); // 构建完成
	}

	@Override
	protected void initListener() {
		account_image_header.setOnClickListener(this);
		tv_changeicon.setOnClickListener(this);
		tv_checkexample.setOnClickListener(this);
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back: // 返回
			finish();
			break;
		case R.id.image_header:
			// Built on the first tap and reused afterwards; the image and the text build the same
			// sheet. Outside touches and Back do not close it.
			if (actionSheetDialog == null) {
				actionSheetDialog = new ActionSheetDialog(this).setCancelable(false).setCanceledOnTouchOutside(false)
						.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
								new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								openCamera();
							}
						}).addSheetItem("从相册选择头像", ActionSheetDialog.SheetItemColor.Green,
								new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								openPhotos();
							}
						}).builder();
			}
			actionSheetDialog.show();
			break;

		case R.id.tv_changeicon:
			if (actionSheetDialog == null) {
				actionSheetDialog = new ActionSheetDialog(this).setCancelable(false).setCanceledOnTouchOutside(false)
						.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
								new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								openCamera();
							}
						}).addSheetItem("从相册选择头像", ActionSheetDialog.SheetItemColor.Green,
								new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								openPhotos();
							}
						}).builder();
			}
			actionSheetDialog.show();
			break;

		case R.id.tv_checkexample:
			// A new dialog is made on each tap, showing the bundled sample picture with the Back
			// key blocked by keylistener.
			samplechartDialog = new SamplechartDialog(ClinicIconDetailsActivity.this, R.style.MyDialog_backEnable2,
					Integer.valueOf(R.drawable.clinicexamplepicture));
			samplechartDialog.setOnKeyListener(keylistener);
			samplechartDialog.setCanceledOnTouchOutside(false);
			samplechartDialog.show(); // 显示当前对话框
			break;

		default:
			break;
		}
	}

	/**
	 * 拍照来上传
	 */
	protected void openCamera() {

		try {
			// The camera writes its full-size picture to photo.png under CacheUtil.getSDPath, the
			// same path onActivityResult checks. If no camera app exists, the exception is caught
			// and nothing happens.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句话是说指定调用相机拍照后的照片存储的路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(CacheUtil.getSDPath(ClinicIconDetailsActivity.this), "photo.png")));
			startActivityForResult(intent, REQUESTCODE_PHOTOGRAPH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册来上传
	 */
	protected void openPhotos() {
		try {
			// The picked image comes back as a content Uri in data.getData().
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUESTCODE_ALBUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// 照片的剪辑功能
		try {
			// Asks for a square crop scaled to 133x133. Because return-data is true, the result
			// arrives as a bitmap in the extras under "data", not as a file.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*"); // 设置要剪辑图片
			intent.putExtra("crop", "true"); // 设置图片可以剪辑
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1); // Y方向的缩放尺寸
			intent.putExtra("outputX", 133); // X方向的输出图片尺寸
			intent.putExtra("outputY", 133); // Y方向的输出图片尺寸
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", false); // 面部识别
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUESTCODE_CUTTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadImage() {
		// The dialog is made once and reused. Each path later closes it: the handler on a result,
		// or the offline branch below.
		if (customProgressDialog == null) {
			customProgressDialog = DefineCustomProgressDialog.createDialog(this);
		}
		customProgressDialog.setMessage("正在上传图片，请稍后...");
		customProgressDialog.show();
		// 有网络
		if (TUtils.getNetType(this) != 0) {
			// Exactly one final message is sent in finally: 0 with the parsed data, or 1 when the
			// response is empty or any step throws.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message message = new Message();
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
						// Sends photo.png, which now holds the cropped image, as the "image"
						// field, with access_token as a form parameter.
						String result = HttpUtils.uploadFileWithProgress("https://app.clinic-host.example/api/image/upload",
								"image", params,
								new File(CacheUtil.getSDPath(ClinicIconDetailsActivity.this.getApplicationContext())
										+ File.separator + "photo.png"),
								new ProgressOutHttpEntity.ProgressListener() {

									@Override
									public void transferred(long transferedBytes) {
										LogUtil.i("Progress", "Progress  " + transferedBytes);
										Message message = new Message();
										message.what = 99;
										// arg1 carries the transferred byte count from the
										// listener, cast to int.
										message.arg1 = (int) transferedBytes;
										handler.sendMessage(message);
									}
								});
						if (!TextUtils.isEmpty(result)) {
							System.out.println("===>" + result);
							// A malformed body makes Gson throw, so the catch below turns it into
							// a failure message.
							JsonBean<ImageBean> jsonBean = new Gson().fromJson(result, ImageBean.class);
							message.obj = jsonBean.getData();
							message.what = 0;
						} else {
							message.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 1;
					} finally {
						handler.sendMessage(message);
					}
				}
			}).start();
		} else {
			// Closes both the ToastUtils dialog and this activity's own progress dialog, since the
			// upload thread never starts.
			ToastUtils.showMessage("未连接网络", this);
			ToastUtils.stopProgressDialog();
			customProgressDialog.dismiss();
		}
	}

	/**
	 * 修改诊所资料
	 */
	private void updateClinic() {

		if (TUtils.getNetType(this) != 0) {

			// Sends the whole clinicBean, which already holds the new avatar link set by the
			// handler.
			NetworkTask.getInstance().updateClinic(clinicBean, access_token, new ResponseCallback<ClinicBean>(
					new TypeToken<JsonBean<ClinicBean>>() {
					}.getType()) {

				@Override
				public void onSuccess(ClinicBean obj) {
					// On success, posts event code 105 so subscribers can refresh, then deletes
					// the temporary photo.png.
					ToastUtils.showMessage("诊所图像修改成功", getApplicationContext());
					// 发布事件
					EventBus.getDefault().post(105);
					PublicUtil.deleteTempIconPath(Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "photo.png");
				}

				@Override
				public void onFail(String status, String msg) {
					// Puts back the avatar from before the upload so the shared bean matches the
					// server again; onRequestFail does the same.
					clinicBean.setAvatar(oldAvatar);
					ToastUtils.showMessage("诊所图像修改失败", getApplicationContext());

				}

				@Override
				public void onRequestFail() {
					clinicBean.setAvatar(oldAvatar);
					ToastUtils.showMessage("图像修改失败", getApplicationContext());
				}

			});

		} else {
			ToastUtils.showMessage("未连接网络", this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Flow: camera or album leads to startPhotoZoom, then to the crop case, which saves and
		// uploads the image.
		switch (requestCode) {
		case REQUESTCODE_CUTTING: // 取得裁剪后的图片
			try {
				LogUtil.i("lyl", "取得裁剪后的图片");
				// data is null when cropping is cancelled, so nothing is saved or uploaded.
				if (data != null) {
					Bundle bundle = data.getExtras();
					bitmap = (Bitmap) bundle.getParcelable("data");
					String bitmapString = PictureUtils.bitmapToString(bitmap);
					PictureUtils.getSmallBitmap(bitmapString, 133, 133);

					// Overwrites photo.png with the cropped bitmap, so the upload sends the crop
					// and not the full camera picture.
					PictureUtils.saveBitmap(bitmap,
							CacheUtil.getSDPath(this) + File.separator + "photo.png", false);
					// The preview is shown at once, before the upload result is known.
					account_image_header.setImageBitmap(bitmap);
					uploadImage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			break;

		case REQUESTCODE_PHOTOGRAPH: // 当选择拍照时调用
			try {
				LogUtil.i("lyl", "图片来自相机拍照");
				File temp = new File(CacheUtil.getSDPath(this) + File.separator + "photo.png");

				// Cropping starts only if the camera returned OK and produced photo.png at the path
				// passed in openCamera.
				if (resultCode == RESULT_OK && temp != null && temp.exists()) {
					startPhotoZoom(Uri.fromFile(temp));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case REQUESTCODE_ALBUM: // 当选择从相册选择上传照片
			try {
				LogUtil.i("lyl", "图片来自相册选择");
				// data is null when the user backs out of the gallery.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
