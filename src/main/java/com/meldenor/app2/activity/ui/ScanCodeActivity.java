/*
 * Runs a camera QR scanner and routes each decoded link by its host and path. onCreate sets up the
 * camera manager, the animated scan line and the user's own invite code image. The camera opens
 * only once onResume has run and the preview surface exists, which hasSurface tracks. Decoded text
 * arrives in handleDecode: login-host links open a login prompt, and app-host links open a web
 * page or, for the friend path, start a chain of two requests (getFriends, then FriendSearch) that
 * ends on a details screen. Rejected codes and failed requests send restart_preview to the handler
 * so scanning resumes.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.chat.DetailedInformationActivity;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.zbar.lib.QRCodeBaseActivity;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;
import com.zbar.lib.decode.InactivityTimer;

public class ScanCodeActivity extends QRCodeBaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera at once or wait for the surface callback.
	 */
	private boolean hasSurface;
	private RelativeLayout mContainer = null;
	private RelativeLayout mCropLayout = null;
	private InactivityTimer inactivityTimer;
	private RelativeLayout layout_scancode;
	private LinearLayout layout_middle;
	private HttpRequest httpRequest;
	private DefineCustomProgressDialog dialog;
	private MemberBean memberBean;
	/**
	 * Holds the doctor's id when loginType is "2" and otherwise the broker's id; stays null if
	 * neither applies.
	 */
	private String userId;
	private ImageView img_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scancode);

		// Sets up the shared camera manager before any camera call in this class is made.
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		mContainer = (RelativeLayout) findViewById(R.id.layout_scan);
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		layout_scancode = (RelativeLayout) findViewById(R.id.layout_scancode);
		layout_middle = (LinearLayout) findViewById(R.id.layout_middle);
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
		
		
		// Putting the constant on the left makes the test false instead of throwing when loginType
		// is null.
		if ("2".equals(MyApplication.getInstance().loginType)) {
			userId = MyApplication.getInstance().doctorBean.getId() + "";
		}else if (MyApplication.getInstance().brokersBean != null) {
			userId = MyApplication.getInstance().brokersBean.getId();
		}
		
		init(userId);

		// 扫描动画
		ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
		// Keeps x fixed and moves the line from the top of its parent down to 90% of the parent's
		// height; with INFINITE and REVERSE it sweeps down and back, taking 1.5 s each way.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		mAnimation.setDuration(1500);
		mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		mQrLineView.setAnimation(mAnimation);

		initListener();

	}

	private void initListener() {
		layout_scancode.setOnClickListener(this);
		layout_middle.setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated creation callback from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback again instead of opening the camera
		// on a destroyed surface.
		hasSurface = false;

	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		// If the surface survived the pause, the camera opens now; otherwise opening waits for
		// surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// PUSH_BUFFERS is a deprecated type that older Android versions require for camera
			// previews; newer versions ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	}



	@Override
	protected void onPause() {
		super.onPause();

		// Stops decoding before the camera driver closes; handler is nulled so the next initCamera
		// builds a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();

	}

	/**
	 * Opens the camera at the container's size, then maps the crop frame from view pixels to
	 * camera pixels so decoding covers only the frame.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder,
					mContainer.getWidth(), mContainer.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showMessage("无法打开相机，请检查相机权限", ScanCodeActivity.this);
			// Returns early so no decode handler starts without an open camera.
			return;
		}
		try {
			Point point = CameraManager.get().getCameraResolution();
			// The point's y is used as width and its x as height, which treats the resolution as
			// landscape against a portrait view. Example: 1920x1080 gives width 1080; a crop left
			// of 180 in a 720-wide container maps to x = 180*1080/720 = 270.
			int width = point.y;
			int height = point.x;
			// Multiplying before dividing keeps integer precision; a zero-size container throws
			// here, and the catch leaves the crop values unset.
			int x = mCropLayout.getLeft() * width / mContainer.getWidth();
			int y = mCropLayout.getTop() * height / mContainer.getHeight();
			int cropWidth = mCropLayout.getWidth() * width
					/ mContainer.getWidth();
			int cropHeight = mCropLayout.getHeight() * height
					/ mContainer.getHeight();
			setX(x);
			setY(y);
			setCropWidth(cropWidth);
			setCropHeight(cropHeight);
			// 设置是否需要截图
			setNeedCapture(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler is still created after a failed crop calculation, so scanning runs without
		// those crop values.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, handleDecode);
		}
	}

	private CaptureActivityHandler.HandleDecode handleDecode = new CaptureActivityHandler.HandleDecode() {

		@Override
		public void callBack(String result) {
			// Reports activity to the inactivity timer on each decode.
			inactivityTimer.onActivity();
			if (isFromHost(result, "i.qrhost.example")) {
				Intent intent = new Intent(ScanCodeActivity.this, QrcodeloginPromptActivity.class);
				String guid = result.substring(result.lastIndexOf("/") + 1,
						result.length());
				intent.putExtra("guid", guid);
				startActivity(intent);
				finish();
			}else if (isFromHost(result, "app.qrhost.example")) {
				
				String tag = result.substring(result.lastIndexOf("/")-2, result.lastIndexOf("/")+1);
				
				if("/q/".equals(tag)){
					Intent intent = new Intent(ScanCodeActivity.this,
							PubWebViewActivity.class);
					intent.putExtra("url", result);
					intent.putExtra("title", "扫二维码");
					startActivity(intent);
					finish();
				}else if("/f/".equals(tag)){
					getFriends(result);
				}else{
					// Unlike the "/q/" branch this one does not call finish, so the scanner stays
					// on the back stack.
					Intent intent = new Intent(ScanCodeActivity.this,
							PubWebViewActivity.class);
					intent.putExtra("url", result);
					intent.putExtra("title", "扫二维码");
					startActivity(intent);
				}
			} else {

				ToastUtils.showMessage("格式不正确，请重新扫描", ScanCodeActivity.this);
				// Asks the decode handler to restart the preview so another code can be scanned.
				handler.sendEmptyMessage(R.id.restart_preview);
			}
		}
	};

	private static boolean isFromHost(String result, String host) {
		if (result == null || !result.startsWith("http://" + host)) {
			return false;
		}
		Uri uri = Uri.parse(result);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& host.equalsIgnoreCase(uri.getHost());
	}

	@Override
	protected void onDestroy() {

		// Cancels any friend request still in flight before teardown.
		if (httpRequest != null) {
			httpRequest.cancel();
		}
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only layout_scancode has a case; clicks on other views do nothing here.
		switch (v.getId()) {
		case R.id.layout_scancode:
			finish();
			break;
		}

	}

	/**
	 * The dialog is built on first use and reused for later requests.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = DefineCustomProgressDialog.createDialog(this).setMessage(
					getString(R.string.str_loading));
		}

		dialog.show();
	}

	protected void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * First step of adding a friend from a scanned link: sends the URL and, on success, passes the
	 * returned member's mobile to FriendSearch. onRequestFinish hides the loading dialog, and
	 * failures toast and restart the preview.
	 */
	private void getFriends(String url) {
		showDialog();
		// A net type of 0 is treated as no connection.
		if (TUtils.getNetType(this) != 0) {

			// Only one request is kept in httpRequest, so any earlier one is cancelled before it
			// is replaced.
			if (httpRequest != null)
				httpRequest.cancel();

			httpRequest = NetworkTask.getInstance().getFriendQrcodeAdd(url,
					new ResponseCallback<MemberBean>(
							new TypeToken<JsonBean<MemberBean>>() {
							}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							disMissDialog();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage(
									TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail)
											: msg, getApplicationContext());
							handler.sendEmptyMessage(R.id.restart_preview);
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage(
									getString(R.string.str_loadDataFail),
									getApplicationContext());
							handler.sendEmptyMessage(R.id.restart_preview);
						}

						@Override
						public void onSuccess(MemberBean bean) {
							memberBean = bean;

							FriendSearch(memberBean.getMobile());

						}

					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			disMissDialog();
			handler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	/**
	 * Second step: looks the member up by mobile and opens the details screen in add-friend mode,
	 * finishing the scanner; failures restart the preview as in getFriends.
	 */
	private void FriendSearch(String mobile) {
		showDialog();
		if (TUtils.getNetType(this) != 0) {

			if (httpRequest != null)
				httpRequest.cancel();

			httpRequest = NetworkTask.getInstance().FriendSearch(mobile,
					new ResponseCallback<MemberBean>(
							new TypeToken<JsonBean<MemberBean>>() {
							}.getType()) {

						@Override
						public void onRequestFinish() {
							super.onRequestFinish();
							disMissDialog();
						}

						@Override
						public void onFail(String status, String msg) {
							ToastUtils.showMessage(
									TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail)
											: msg, getApplicationContext());
							handler.sendEmptyMessage(R.id.restart_preview);
						}

						@Override
						public void onRequestFail() {
							ToastUtils.showMessage(
									getString(R.string.str_loadDataFail),
									getApplicationContext());
							handler.sendEmptyMessage(R.id.restart_preview);
						}

						@Override
						public void onSuccess(MemberBean obj) {

							Intent intent = new Intent(ScanCodeActivity.this,
									DetailedInformationActivity.class);
							intent.putExtra("type", DetailedInformationActivity.ADDFRIENDS);
							intent.putExtra("chatType", DetailedInformationActivity.CHATTYPE_SINGLE);
							// These extras describe the logged-in doctor; the scanned member
							// travels separately as memberBean.
							intent.putExtra("userId", MyApplication.getInstance().doctorBean.getEasemobusername());
							intent.putExtra("avatar", MyApplication.getInstance().doctorBean.getAvatar());
							intent.putExtra("realname", MyApplication.getInstance().doctorBean.getRealname());
							intent.putExtra("memberBean", obj);
							startActivity(intent);
							finish();

						}

					});
		} else {
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			disMissDialog();
			handler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	@Override
	public void finish() {
		// Every finish in this activity, including those after a decode, uses the fade transition.
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	
	/**
	 * Loads the user's invite QR image from the app host with memory and disk caching off, so it
	 * is fetched again on every open; the bundled placeholder shows while loading, for an empty
	 * URI and on failure.
	 */
	private void init(String id) {
		ImageLoader.getInstance().displayImage("http://app.qrhost.example/api/inviteqrcode/" + id,
				img_qrcode,
				new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.two_dimensionalcode)
						.showImageForEmptyUri(R.drawable.two_dimensionalcode)
						.showImageOnFail(R.drawable.two_dimensionalcode)
						.considerExifParams(true).cacheInMemory(false)
						.cacheOnDisc(false).build());
	}
	

}
