/*
 * Shows one ticket's comment thread and lets the user post a reply with attached images. onCreate
 * resolves the layout and every view by resource name through ResourceIDFinder, then initWidgets
 * wires the widgets and loads existing comments with a GET request keyed by the intent's "id"
 * extra. Images taken with the camera or picked from the gallery are queued in files and shown as
 * removable thumbnails. On submit, queued images go first through UploadImageThread, which stores
 * the returned Attachment tokens and messages the handler. The handler then calls dealContent to
 * PUT the comment with those tokens; without images, dealContent is called directly.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.adapter.FeedBackDetailAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FilePathUtils;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedBackDetailsActivity extends Activity implements View.OnClickListener {
	/** 返回键 */
	private ImageView imgBack;
	private ListView listview;
	private TextView tvTitle;
	private EditText etContent;
	private ImageView imgChiceImg;
	private TextView tvSubmit;
	private RelativeLayout contentLayout;
	private LinearLayout imageLayout;
	private LinearLayout imageContainerLayout;
	private ImageView selectImg;
	/** 返回内容键 */
	private ImageView backToContentImg;

	private ProgressDialogView dialog;
	private FeedBackDetailAdapter adapter;
	/**
	 * Backs the adapter; fetched comments and locally posted ones are appended here, and after a
	 * PUT the last element is the one marked successful.
	 */
	private List<Comment> list;
	/**待上传的文件*/
	private List<File> files = new ArrayList<File>();
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int CHOICE_FROM_FILE = 100;
	private static final int TAKE_PHOTO = 200;
	/**
	 * Output file handed to the camera; kept in a field, and in saved instance state, so the
	 * TAKE_PHOTO result can still find it.
	 */
	private File picFile;
	/**上传文件返回的Attachment*/
	private List<Attachment> attachments = new ArrayList<Attachment>();

	/**
	 * Used both for the layout lookup and in the error toasts that name the layout.
	 */
	private String layoutName = "activity_feed_back_details";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the path written in onSaveInstanceState, so a camera result delivered after the
		// activity was recreated still points at the captured file.
		if (savedInstanceState != null && savedInstanceState.getString("picFile") != null) {
			picFile = new File(savedInstanceState.getString("picFile"));
		}
		// Must run before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must precede the getRes... lookups below, which resolve IDs by name.
		ResourceIDFinder.init(this);
		// 找到相应的布局文件,如果存在的话就设置,否则提示
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// A non-positive ID means no such layout; initWidgets is then skipped and every view field
		// stays null.
		if (layoutID > 0) {
			setContentView(layoutID);
			initWidgets();
		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (picFile != null) {
			outState.putString("picFile", picFile.getAbsolutePath());
		}
	}

	private void initWidgets() {
			// Each view is looked up by name; a missing ID shows a toast and stops the nested
			// chain, so later widgets are not bound and the comment list is never requested. The
			// GET request only starts once every ID in the chain resolves.
			int etContentID = ResourceIDFinder
					.getResIdID("activity_feed_back_content");
			if (etContentID == 0) {
				Utils.showIDToast(this, layoutName,
						"activity_feed_back_content", "EditText");
			} else {
				etContent = (EditText) findViewById(etContentID);
				// 获取焦点，点击输入数据的时候滚动到底部
				etContent.setOnTouchListener(new View.OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!etContent.hasFocus()) {
							etContent.setFocusableInTouchMode(true);
						}
						// Scrolls to the newest comment when the field is touched; returning false
						// lets the EditText still handle the touch itself.
						listview.setSelection(list.size() - 1);
						return false;
					}
				});

				//返回按钮
				int imgBackId = ResourceIDFinder.getResIdID("return_img");
				if (imgBackId == 0) {
					Utils.showIDToast(this, layoutName,
							"return_img", "ImageView");
				} else {
				    imgBack = (ImageView) findViewById(imgBackId);
				    imgBack.setOnClickListener(this);

					int imgChoiceImgID = ResourceIDFinder
							.getResIdID("activity_feed_back_choice_img");
					if (imgChoiceImgID == 0) {
						Utils.showIDToast(this, layoutName,
								"activity_feed_back_choice_img", "ImageView");
					} else {
						imgChiceImg = (ImageView) findViewById(imgChoiceImgID);
						imgChiceImg.setOnClickListener(this);

						int listviewID = ResourceIDFinder
								.getResIdID("activity_feed_back_details_listview");
						if (listviewID == 0) {
							Utils.showIDToast(this, layoutName,
									"activity_feed_back_details_listview",
									"ListView");
						} else {
							listview = (ListView) findViewById(listviewID);
							// Any scroll-state change hides the soft keyboard.
							listview.setOnScrollListener(new AbsListView.OnScrollListener() {

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {
									Utils.hideSoftInput(
											FeedBackDetailsActivity.this,
											etContent);
								}

								@Override
								public void onScroll(AbsListView view,
										int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}
							});

							int tvSubmitID = ResourceIDFinder
									.getResIdID("activity_feed_back_submit");
							if (tvSubmitID == 0) {
								Utils.showIDToast(this, layoutName,
										"activity_feed_back_submit",
										"TextView");
							} else {
								tvSubmit = (TextView) findViewById(tvSubmitID);
								tvSubmit.setOnClickListener(this);

								int tvTitleID = ResourceIDFinder
										.getResIdID("title");
								if (tvTitleID == 0) {
									Utils.showIDToast(this, layoutName, "title",
											"TextView");
								} else {
									tvTitle = (TextView) findViewById(tvTitleID);
									// The header text comes from the launching intent's "title"
									// extra.
									tvTitle.setText(getIntent().getStringExtra("title"));
									int imageContainerLayoutID = ResourceIDFinder
											.getResIdID("image_container_layout");
									if (imageContainerLayoutID == 0) {
										Utils.showIDToast(this, layoutName,
												"image_container_layout",
												"LinearLayout");
									} else {
										imageContainerLayout = (LinearLayout) findViewById(imageContainerLayoutID);
										imageContainerLayout
												.setOnClickListener(this);

										// add设置图片的内容，添加“+”号需要跳到该画面
										int imageLayoutID = ResourceIDFinder
												.getResIdID("image_layout");
										if (imageLayoutID == 0) {
											Utils.showIDToast(this, layoutName,
													"image_layout",
													"LinearLayout");
										} else {
											imageLayout = (LinearLayout) findViewById(imageLayoutID);
											imageLayout.setOnClickListener(this);

											int selectImgID = ResourceIDFinder
													.getResIdID("activity_feed_back_select_img");
											if (selectImgID == 0) {
												Utils.showIDToast(this,
														layoutName,
														"activity_feed_back_select_img",
														"ImageView");
											} else {
												selectImg = (ImageView) findViewById(selectImgID);
												selectImg
														.setOnClickListener(this);

												// 返回到内容界面
												int backToContentImgID = ResourceIDFinder
														.getResIdID("activity_feed_back_back_img");
												if (backToContentImgID == 0) {
													Utils.showIDToast(this,
															layoutName,
															"activity_feed_back_back_img",
															"ImageView");
												} else {
													backToContentImg = (ImageView) findViewById(backToContentImgID);
													backToContentImg.setOnClickListener(this);

													//内容界面
													int contenLayoutID = ResourceIDFinder
															.getResIdID("send_content_layout");
													if (contenLayoutID == 0) {
														Utils.showIDToast(
																this,
																layoutName,
																"send_content_layout",
																"RelativeLayout");
													} else {
														contentLayout = (RelativeLayout) findViewById(contenLayoutID);
														// The list instance is shared with the adapter, so
														// appending to it and calling notifyDataSetChanged
														// refreshes the ListView.
														list = new ArrayList<Comment>();
														adapter = new FeedBackDetailAdapter(
																this, list);
														listview.setAdapter(adapter);
														// The progress dialog is closed in both branches of
														// the callback below.
														showDialog("正在加载...");
														NetCloud.INSTANCE
																.sendGetRequest(
																		this,
																		SDKInterface
																				.getOrderReplyList(getIntent()
																						.getStringExtra(
																								"id")),
																		new DataLoadListener() {

																			@Override
																			public void onLoadData(
																					MessageStatus status) {
																				// An error status of 0 means success. The "comments"
																				// array is parsed in order with EntityBuilder, and
																				// the list scrolls to its last entry. A missing
																				// array leaves the list empty; a JSONException keeps
																				// whatever entries were added before it.
																				if (status
																						.getErrorStatus() == 0) {
																					closeDialog();
																					try {
																						JSONArray jsonArray = status
																								.getJsonObject()
																								.getJSONArray(
																										"comments");
																						if (jsonArray != null) {
																							for (int i = 0; i < jsonArray
																									.size(); i++) {
																								JSONObject object = jsonArray
																										.getJSONObject(i);
																								Comment comment = EntityBuilder
																										.buildComment(object);
																								list.add(comment);
																							}
																							adapter.notifyDataSetChanged();
																							listview.setSelection(list
																									.size() - 1);
																						}
																					} catch (JSONException e) {
																					}
																				} else {
																					closeDialog();
																					Toast.makeText(
																							FeedBackDetailsActivity.this,
																							status.getMessage(),
																							Toast.LENGTH_LONG)
																							.show();
																				}
																			}
																		});
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
	}

	/**
	 * Lazily creates one shared dialog; if it is already showing, the text is not updated.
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

	/**
	 * Does nothing if showDialog was never called.
	 */
	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// Dispatches by view identity against the bound widget fields.
		if (v == imgBack) {
			finish();
		} else if (v == tvSubmit) {
			// Input that is empty or only whitespace is rejected with a toast.
			if (TextUtils.equals(etContent.getText().toString(), null)
					|| TextUtils.equals(etContent.getText().toString().trim(),
							"")) {
				Toast.makeText(this, "请输入内容...", Toast.LENGTH_LONG).show();
			} else {
				//发送评论
			    if (files.size() > 0) {
			    	// With images queued, upload runs first. The submit and image buttons lose
			    	// their listeners until handler message 3 or 4 restores them, so taps do
			    	// nothing while the thread runs.
			    	new UploadImageThread(files).start();
			    	imgChiceImg.setOnClickListener(null);
			    	tvSubmit.setOnClickListener(null);
			    } else {
			    	dealContent();
			    }


			}
		} else if (v == imgChiceImg) {
			// 切换到发送图片
			Utils.hideSoftInput(FeedBackDetailsActivity.this,
					etContent);
			// Switches from the text-entry panel to the image panel; backToContentImg reverses
			// this.
			imageLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else if (v == selectImg) {
			// 点击"+"跳到界面，图片上传
			new ActionSheetDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The check runs before the camera opens; with six files already
							// queued, no further capture starts.
							if (files.size() < 6) {
								capturePicture();
							} else {
								Toast.makeText(FeedBackDetailsActivity.this, "文件数不能超过6个",
										Toast.LENGTH_LONG).show();
							}
						}
					}).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// Same limit of six as the camera option, checked before the gallery
							// opens.
							if (files.size() < 6) {
								chooseFile();
							} else {
								Toast.makeText(FeedBackDetailsActivity.this, "文件数不能超过6个",
										Toast.LENGTH_LONG).show();
							}
						}
					}).show();
		} else if (v == backToContentImg) {
			// 跳回到内容画面
			imageLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 显示图片 */
	private View getItemImageView(String path) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				ResourceIDFinder.getResLayoutID("item_imageview"), null, false);
		ImageView imageView = (ImageView) layout.findViewById(ResourceIDFinder
				.getResIdID("item_imageview"));
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
		imageView.setOnClickListener(new ImageClickListener(layout, path));
		return layout;
	}

	/**发送评论*/
	private void dealContent() {
		//处理请求网络的参数
		JSONObject object = new JSONObject();
		// Builds a payload shaped like
		// {"request":{"comment":{"content":text,"uploads":[token,...]}}}; "uploads" is present
		// only when the upload thread produced attachments.
		JSONObject requestObject = new JSONObject();
		JSONObject commentObject = new JSONObject();
		commentObject.put("content", etContent.getText().toString());
		// Tokens are taken in upload order. The list is cleared here so the next comment does not
		// resend them.
		if (attachments.size() > 0) {
			String[] tokens = new String[attachments.size()];
			for(int i = 0; i < tokens.length; i++) {
				tokens[i] = attachments.get(i).getToken();
			}
			commentObject.put("uploads", tokens);
			attachments.clear();
		}
		requestObject.put("comment", commentObject);
		object.put("request", requestObject);

		//页面添加该条消息
		Comment comment = new Comment();
		// Local echo: the comment is shown before the server answers, with the current user's name
		// and the current time.
		comment.setContent(etContent.getText().toString());
		comment.setAuthor_name(KF5Application.getInstance().getUser_2().getName());
		comment.setCreated_at(Utils.getAllTimeSecond(System
				.currentTimeMillis()));

		List<Attachment> attachments = new ArrayList<Attachment>();
		// Each echoed attachment's content URL is the local file path, not a server URL.
		for (int i = 0; i < files.size(); i++) {
			Attachment attachment = new Attachment();
			attachment.setContent_url(files.get(i).getAbsolutePath());
			attachments.add(attachment);
		}
		comment.setList(attachments);
		list.add(comment);
		adapter.notifyDataSetChanged();
		listview.setSelection(list.size() - 1);
		// Cleared only after both the payload and the echoed comment have copied the text.
		etContent.setText("");

		// The PUT goes to the reply URL for the same "id" extra used to load the thread.
		NetCloud.INSTANCE.sendPutRequest(this, SDKInterface
				.sendOrderReplyInfo(getIntent().getStringExtra("id")),
				object.toJSONString(), new DataLoadListener() {
					@Override
					public void onLoadData(MessageStatus status) {
						// Only on success are the thumbnails and queued files cleared, so a failed
						// send keeps the images attached for another try.
						if (status.getErrorStatus() == 0) {
							imageContainerLayout.removeAllViews();
							// Takes whatever item is last when the response arrives and treats it
							// as the echoed comment.
							Comment comment = adapter.getItem(
									adapter.getCount() - 1);
							comment.setSuccess(true);
							adapter.notifyDataSetChanged();
							files.clear();
						} else {
							// On failure the help desk's message is shown, and the comment stays
							// unmarked.
							Toast.makeText(FeedBackDetailsActivity.this,
									status.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Receives results from UploadImageThread. The Handler is created with the activity, so its
	 * messages run on the main thread and may touch views: 3 means every file uploaded, 4 means an
	 * upload failed.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
				Toast.makeText(FeedBackDetailsActivity.this, getString(ResourceIDFinder.getResStringID("upload_success")),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Sends the comment with the collected tokens, then re-enables the two buttons
				// detached on submit.
				dealContent();
				imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
				tvSubmit.setOnClickListener(FeedBackDetailsActivity.this);
				break;
			case 4:
				// Drops the tokens from files that did upload, so a retry uploads every queued
				// file again without duplicate tokens; the files themselves stay queued.
				attachments.clear();
				imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
				tvSubmit.setOnClickListener(FeedBackDetailsActivity.this);
				Toast.makeText(FeedBackDetailsActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture deletes the empty placeholder file that capturePicture
		// created.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == TAKE_PHOTO && picFile != null) {
				picFile.delete();
			}
		} else {
			File fPath = null;
			switch (requestCode) {
			case TAKE_PHOTO:
				// The camera wrote into picFile because it was passed as EXTRA_OUTPUT. The path
				// goes through ByteArrayUtil.needFile before it is used.
				fPath = ByteArrayUtil.needFile(picFile.getAbsolutePath());
				break;
			case CHOICE_FROM_FILE:
				// Gallery results carry a content URI, which FilePathUtils.getPath resolves to a
				// filesystem path.
				if (data != null) {
					fPath = ByteArrayUtil.needFile(FilePathUtils.getPath(
							FeedBackDetailsActivity.this, data.getData()));
				}
				break;
			}
			// A null result or a missing file is silently dropped; otherwise the file is queued
			// and its thumbnail added.
			if (fPath != null && fPath.exists()) {
				files.add(fPath);
				imageContainerLayout.addView(getItemImageView(fPath.getAbsolutePath()));
			}
		}
	}

	/** 调用相机 */
	public void capturePicture() {
		// A random UUID name keeps each capture in its own file under external storage. The file
		// is created before the camera starts, so onActivityResult can delete it on cancel.
		picFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ UUID.randomUUID()
				+ ".jpg");
		try {
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
		} catch (IOException e) {
			// Failure to create the file is only printed; the camera still launches with the same
			// output URI.
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/** 从文件中选择 */
	public void chooseFile() {
		Intent intent = new Intent();
		// 下面这句指定显示类型为图片
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, CHOICE_FROM_FILE);
	}

	/**
	 * Asks for confirmation before removing a thumbnail. On confirm it removes the row view and
	 * the first queued File whose pathname equals the stored path.
	 */
	private class ImageClickListener implements View.OnClickListener {

		private View view;
		private String path;

		public ImageClickListener(View view, String path) {
			this.view = view;
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			MessageBox messageBox = new MessageBox(FeedBackDetailsActivity.this);
			messageBox.setTitle("温馨提示");
			messageBox.setMessage("是否删除当前文件？");
			messageBox.setButton1("取消", null);
			messageBox.setButton2("确定", new MessageBox.onClickListener() {
				@Override
				public void onClick(MessageBox msgbox) {
					msgbox.dismiss();
					imageContainerLayout.removeView(view);
					files.remove(new File(path));
				}
			});
			messageBox.show();
		}
	}

	/** 线程提交 */
	private class UploadImageThread extends Thread {
		/**
		 * Holds the activity's own files list, not a copy, so it sees the same entries the
		 * activity queued.
		 */
		private List<File> files;

		public UploadImageThread(List<File> files) {
			this.files = files;
		}

		@Override
		public void run() {
			super.run();
			// Uploads files one at a time. An empty response, unparsable JSON, a missing
			// "attachment" object or an IOException sends message 4 and ends the thread, leaving
			// earlier attachments for the handler to clear. Example: with three files where the
			// second fails, one attachment is added, then message 4 clears it.
			for (int i = 0; i < files.size(); i++) {
					Map<String, File> map = new HashMap<String, File>();
					map.put(files.get(i).getName(), files.get(i));
					try {
						final String values = HttpUpload.post(
								SDKInterface.uploadFile(files.get(i).getName()), files.get(i));
						if (values.length() < 1) {
							handler.sendEmptyMessage(4);
							return;
						}
						try {
							JSONObject object = JSONObject.parseObject(values);
							if (object == null) {
								handler.sendEmptyMessage(4);
								return;
							}
							JSONObject attachmentObject = object.getJSONObject("attachment");
							if (attachmentObject != null) {
									Attachment attachment = EntityBuilder.buildAttachment(attachmentObject);
									attachments.add(attachment);
									// Message 3 is sent only after the last file's attachment is
									// stored, so dealContent sees every token.
									if (i == files.size() - 1) {
										// 全部上传完成后发送评论
										handler.sendEmptyMessage(3);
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
		}
	}


}
