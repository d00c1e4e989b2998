/*
 * Collects feedback text and up to six images, then submits them as a ticket request. initWidgets
 * binds the views by resource name. When the app-wide title or encoded credential is missing, it
 * also fetches them from the server and caches them on KF5Application. Camera and gallery results
 * reach onActivityResult, which adds each image to the files list and adds a row to
 * imgContainerLayout. On submit with images, UploadImageThread uploads the files in order in the
 * background and reports to handler. Message 3 then calls dealContent to post the request, and
 * message 4 reports a failure.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.User;
import com.cyvelix.model.UserInfo;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.ActionSheetDialog.OnSheetItemClickListener;
import com.cyvelix.view.ActionSheetDialog.SheetItemColor;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;
import com.loopj.android.http.Base64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FeedBackActivity extends Activity implements OnClickListener {

	private ImageView imgBack, imgChoiceImg;
	private TextView tvSubmit, tvCancel;
	private EditText etContent;
	private LinearLayout imgContainerLayout;
	private ProgressDialogView dialog;
	/**
	 * Images chosen so far, in display order; the same list object is handed to the upload thread.
	 */
	private List<File> files;
	/**
	 * Upload tokens gathered by UploadImageThread; cleared once copied into a request or after an
	 * upload failure.
	 */
	private List<Attachment> attatments;
	/**
	 * Built in initWidgets and reused for every attachment row added to the container.
	 */
	private LayoutParams params = null;
	private String layoutName = "activity_feed_back";
	private static final int CHOICE_FROM_FILE = 100;
	private static final int TAKE_PHOTO = 200;
	/**
	 * Target file for the camera, restored from saved state so a result can still be matched after
	 * the activity is recreated.
	 */
	private File picFile;
	/**
	 * Set only when the credential fetch starts; the callback combines it with the returned token.
	 */
	private String app_id;

	/**
	 * Created on the main thread, so messages posted by the upload thread are handled there: 3
	 * means every file uploaded, 4 means an upload failed.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(FeedBackActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
				break;
			case 2:
				FeedBackActivity.this.closeDialog();
				Toast.makeText(FeedBackActivity.this, getString(ResourceIDFinder.getResStringID("submit_success")), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 3:
				dealContent();
				break;
			case 4:
				FeedBackActivity.this.closeDialog();
				// Drops tokens from the partly uploaded batch so that a retry starts with an empty
				// list.
				attatments.clear();
				Toast.makeText(FeedBackActivity.this, "附件上传失败", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Both lists exist before onCreate, so handler, onClick and onActivityResult can use them
	 * without null checks.
	 */
	public FeedBackActivity() {
		files = new ArrayList<File>();
		attatments = new ArrayList<Attachment>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recovers the camera output path if the activity was destroyed while the camera app was
		// open.
		if (savedInstanceState != null && savedInstanceState.getString("picFile") != null) {
			picFile = new File(savedInstanceState.getString("picFile"));
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// When the layout is missing, only a toast is shown; initWidgets does not run, so every
		// view field stays null.
		if (layoutID > 0) {
			this.setContentView(layoutID);
			initWidgets();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!" + "\n" + "亲检查您的代码", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Each view is looked up by name; at the first missing ID it shows a toast and returns,
	 * leaving later views unbound and skipping both server fetches below.
	 */
	private void initWidgets() {
		int imgContainerLayoutID = ResourceIDFinder.getResIdID("feed_back_image_layout");
		if (imgContainerLayoutID == 0) {
			Utils.showIDToast(FeedBackActivity.this, layoutName, "feed_back_image_layout", "LinearLayout");
			return;
		} else {
			this.imgContainerLayout = (LinearLayout) this.findViewById(imgContainerLayoutID);
		}

		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if (imgBackID == 0) {
			Utils.showIDToast(FeedBackActivity.this, layoutName, "return_img", "ImageView");
			return;
		} else {
			this.imgBack = (ImageView) this.findViewById(imgBackID);
			this.imgBack.setOnClickListener(this);
		}

		int tvCancelID = ResourceIDFinder.getResIdID("feed_back_cancel");
		if (tvCancelID == 0) {
			Utils.showIDToast(FeedBackActivity.this, layoutName, "feed_back_cancel", "TextView");
			return;
		} else {
			this.tvCancel = (TextView) this.findViewById(tvCancelID);
			this.tvCancel.setOnClickListener(this);
		}

		int tvSubmitID = ResourceIDFinder.getResIdID("feed_back_submit");
		if (tvSubmitID == 0) {
			Utils.showIDToast(FeedBackActivity.this, layoutName, "feed_back_submit", "TextView");
			return;
		} else {
			this.tvSubmit = (TextView) this.findViewById(tvSubmitID);
			this.tvSubmit.setOnClickListener(this);
		}

		int etContentID = ResourceIDFinder.getResIdID("feed_back_content_et");
		if (etContentID == 0) {
			Utils.showIDToast(FeedBackActivity.this, layoutName, "feed_back_content_et", "EditText");
			return;
		} else {
			this.etContent = (EditText) this.findViewById(etContentID);
			this.etContent.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touch-mode focus is enabled on the first touch; returning false lets the
					// EditText still handle the touch itself.
					if (!etContent.hasFocus()) {
						etContent.setFocusableInTouchMode(true);
					}
					return false;
				}
			});
		}

		int imgChoiceImgID = ResourceIDFinder.getResIdID("feed_back_choice_img");
		if (imgChoiceImgID == 0) {
			Utils.showIDToast(FeedBackActivity.this, layoutName, "feed_back_choice_img", "ImageView");
			return;
		} else {
			this.imgChoiceImg = (ImageView) this.findViewById(imgChoiceImgID);
			this.imgChoiceImg.setOnClickListener(this);
		}
		final UserInfo userInfo = KF5Application.getInstance().getPerson();
		// TextUtils.equals with null is true only when the title is null, so the setting is
		// fetched once until a title is cached. If it is still unset at submit time, dealContent's
		// concatenation writes "null" into the ticket title.
		if (TextUtils.equals(KF5Application.getInstance().getTitle(), null)) {
			TreeMap<String, String> map = new TreeMap<String, String>();
			if (null != userInfo) {

				map.put("appid", userInfo.getApp_id());
				map.put("email", userInfo.getEmail());
				map.put("password", userInfo.getPassword());

				NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getUserSetting(), HttpParamsUtils.getParams(map), new DataLoadListener() {
					public void onLoadData(MessageStatus result) {
						// An error status of 0 is treated as success; any other status is ignored
						// here.
						if (result.getErrorStatus() == 0) {
							String name = result.getJsonObject().getJSONObject("setting").getString("name");
							KF5Application.getInstance().setTitle(name);
						}
					};
				});

			}
		}
		this.params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A one-pixel bottom margin separates stacked attachment rows.
		params.bottomMargin = 1;
		// Fetches the user only when the cached credential is null or empty.
		if (TextUtils.equals(KF5Application.getInstance().getBaseString(), null) || TextUtils.equals(KF5Application.getInstance().getBaseString(), "")) {
			if (null != userInfo) {
				this.app_id = userInfo.getApp_id();
				TreeMap<String, String> treeMap = new TreeMap<String, String>();
				treeMap.put("email", userInfo.getEmail());
				treeMap.put("password", userInfo.getPassword());
				treeMap.put("appid", userInfo.getApp_id());
				NetCloud.INSTANCE.sendPostRequest(FeedBackActivity.this, SDKInterface.getUser(), HttpParamsUtils.getParams(treeMap), new DataLoadListener() {
					public void onLoadData(MessageStatus result) {
						if (result.getErrorStatus() == 0) {
							try {
								JSONObject jsonObject = result.getJsonObject();
								if (jsonObject != null) {
									JSONObject object = jsonObject.getJSONObject("user");
									if (object != null) {
										User user = EntityBuilder.buildUser(object);
										String token = user.getJwtToken();
										// For example, app_id "a" and token "t" give
										// "a/jwttoken:t", which is Base64-encoded with NO_WRAP so
										// that no line breaks are added.
										String string = app_id + "/jwttoken:" + token;
										String encode = Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
										KF5Application.getInstance().setBaseString(encode);
										KF5Application.getInstance().setUser(user);
									}
								}
							} catch (JSONException e) {

							}
						} else {
							new MessageBox(FeedBackActivity.this).setTitle("温馨提示").setMessage(result.getMessage()).setButton1("确定", null).show();
						}
					}
				});
			}
		}

	}

	/**
	 * The dialog is created lazily; its text is set only when it was not already showing.
	 */
	public void showDialog(String content) {
		if (dialog == null) {
			dialog = new ProgressDialogView(this);
		}
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(content);
		}
	}

	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvSubmit) {
			// The second check rejects text that is empty or only whitespace; clearing the field
			// then removes any leftover spaces.
			if (TextUtils.equals(etContent.getText().toString(), null) || TextUtils.equals(etContent.getText().toString().trim(), "")) {
				new MessageBox(FeedBackActivity.this).setTitle("温馨提示").setMessage("反馈内容不能为空").setButton1("确定", null).show();
				etContent.setText("");
			} else {

				// With images, posting waits for the upload thread, which triggers dealContent
				// through message 3.
				if (files.size() > 0) {// 有图片
					showDialog("正在上传附件，请稍后...");
					new UploadImageThread(files).start();
				} else {// 无图片
					dealContent();
				}
			}
		} else if (v == imgChoiceImg) {
			// Hides the keyboard so it does not cover the action sheet.
			Utils.hideSoftInput(FeedBackActivity.this, etContent);
			new ActionSheetDialog(FeedBackActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("相机", SheetItemColor.Blue, new OnSheetItemClickListener() {

				@Override
				public void onClick(int which) {
					// The six-file limit is checked before launching; a capture that is later
					// cancelled adds nothing to the count.
					if (files.size() < 6) {
						capturePicture();
					} else
						Toast.makeText(FeedBackActivity.this, "文件数不能超过6个", Toast.LENGTH_LONG).show();
				}
			}).addSheetItem("相册", SheetItemColor.Blue, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					if (files.size() < 6) {
						chooseFile();
					} else
						Toast.makeText(FeedBackActivity.this, "文件数不能超过6个", Toast.LENGTH_LONG).show();

				}
			}).show();
		}
	}

	/**
	 * Builds {"request":{"title":...,"comment":{"content":...,"uploads":[tokens]}}} and posts it.
	 * The tokens keep their upload order, and both callback branches close the dialog.
	 */
	private void dealContent() {
		showDialog("正在提交...");
		JSONObject requestObject = new JSONObject();
		requestObject.put("title", "来自" + KF5Application.getInstance().getTitle() + "的工单请求");
		JSONObject commentObject = new JSONObject();
		commentObject.put("content", etContent.getText().toString());
		if (attatments.size() > 0) {
			String[] strs = new String[attatments.size()];
			for (int i = 0; i < strs.length; i++) {
				strs[i] = attatments.get(i).getToken();
			}
			commentObject.put("uploads", strs);
			// Clearing the tokens after copying them means a resubmit does not send the same
			// attachments again.
			attatments.clear();

		}

		requestObject.put("comment", commentObject);
		JSONObject object = new JSONObject();
		object.put("request", requestObject);
		NetCloud.INSTANCE.sendPostRequest(FeedBackActivity.this, SDKInterface.createOrderRequest(), object.toJSONString(), new DataLoadListener() {
			public void onLoadData(MessageStatus result) {
				if (result.getErrorStatus() == 0) {
					closeDialog();
					Toast.makeText(FeedBackActivity.this, getString(ResourceIDFinder.getResStringID("submit_success")), Toast.LENGTH_LONG).show();
					finish();
				} else {
					closeDialog();
					new MessageBox(FeedBackActivity.this).setTitle("温馨提示").setMessage(result.getMessage()).setButton1("确定", null).show();
				}
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is saved; onCreate rebuilds the File from it.
		if (picFile != null)
			outState.putString("picFile", picFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or failure, the empty file pre-created for the camera is deleted so that no
		// blank image stays on storage.
		if (resultCode != RESULT_OK) {
			if (requestCode == TAKE_PHOTO && picFile != null)
				picFile.delete();
			return;
		}
		File fPath = null;
		switch (requestCode) {
		case CHOICE_FROM_FILE:
			if (data != null)
				fPath = ByteArrayUtil.needFile(FilePathUtils.getPath(FeedBackActivity.this, data.getData()));
			break;
		case TAKE_PHOTO:
			// The image is read from picFile rather than from data, because EXTRA_OUTPUT directs
			// the camera to write to that file.
			fPath = ByteArrayUtil.needFile(picFile.getAbsolutePath());
			break;
		default:
			break;
		}
		// Only files that exist are added; the list and the visible rows grow together, and the
		// container is shown on the first image.
		if (fPath != null && fPath.exists()) {
			files.add(fPath);
			imgContainerLayout.setVisibility(View.VISIBLE);
			imgContainerLayout.addView(getView(fPath), params);
		}
	}

	/**
	 * Inflates one attachment row, shows the file name, and wires the "scan" view to remove that
	 * row.
	 */
	public View getView(File file) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceIDFinder.getResLayoutID("upload_attach_item"), null);
		TextView name = (TextView) view.findViewById(ResourceIDFinder.getResIdID("value"));
		ImageView typeIcon = (ImageView) view.findViewById(ResourceIDFinder.getResIdID("type_icon"));
		TextView scan = (TextView) view.findViewById(ResourceIDFinder.getResIdID("scan"));
		name.setText(file.getName());
		scan.setOnClickListener(new OnItemListener(file, view));
		return view;
	}

	/**
	 * Removes a row's view and its file together so that the layout and files stay in step; the
	 * container is hidden once no files remain.
	 */
	public class OnItemListener implements OnClickListener {
		private File file;
		private View view;

		public OnItemListener(File file, View view) {
			super();
			this.file = file;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			imgContainerLayout.removeView(view);
			files.remove(file);
			if (files.size() == 0)
				imgContainerLayout.setVisibility(View.GONE);
		}

	}

	public void capturePicture() {
		// A random UUID name keeps captures from overwriting each other; the file is created up
		// front at the root of external storage.
		picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".jpg");
		try {
			if (!picFile.exists())
				picFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	public void chooseFile() {
		Intent intent3 = new Intent();
		intent3.setType("image/*");
		intent3.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent3, CHOICE_FROM_FILE);
	}

	/**
	 * Uploads the files one at a time. Each response must be JSON with an "attachment" object,
	 * whose token is appended to attatments. An empty response, a missing object, a parse error or
	 * an IOException sends message 4 and stops the loop.
	 */
	private class UploadImageThread extends Thread {
		private List<File> files;

		public UploadImageThread(List<File> files) {
			super();
			this.files = files;
		}

		@Override
		public void run() {
			super.run();
			for (int i = 0; i < files.size(); i++) {
				Map<String, File> map = new HashMap<String, File>();
				map.put(files.get(i).getName(), files.get(i));
				try {
					String values = HttpUpload.post(SDKInterface.uploadFile(files.get(i).getName()), files.get(i));
					if (values.length() < 1) {
						handler.sendEmptyMessage(4);
						return;
					}
					final JSONObject object;
					try {
						object = JSONObject.parseObject(values);
						if (object != null) {
							JSONObject attachmentObject = object.getJSONObject("attachment");
							if (attachmentObject != null) {
								Attachment attachment = EntityBuilder.buildAttachment(attachmentObject);
								attatments.add(attachment);
								// Message 3 is sent only after the last file succeeds; for
								// example, with three files it is sent when i is 2.
								if (i == files.size() - 1) {
									handler.sendEmptyMessage(3);
								}
							} else {
								handler.sendEmptyMessage(4);
								return;
							}
						} else {
							handler.sendEmptyMessage(4);
							return;
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(4);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
					return;
				}
			}
			// Reached only when every upload succeeded, because each failure path returns earlier.
			closeDialog();
		}
	}
}
