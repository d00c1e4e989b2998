/*
 * Lets a doctor choose a special-expert level (none, province or country) from a list, attach a
 * certificate photo and submit it for verification. onCreate reads the shared doctorBean and two
 * optional AuthenticationInfoBean extras, and initData preselects a row. The adapter callback sets
 * honorType and shows the image area. Taps on the image open a popup for camera, album, change or
 * delete, and onActivityResult stores the picked path in selectedFilePath. Saving compresses and
 * uploads a local file before posting, or posts directly. Clearing an extra's file_url switches
 * later reads from the server image to the local path.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.IAdapterListener;
import com.meldenor.app2.adapter.docAccount.SpecialLevelExpertsAdapter;
import com.meldenor.app2.filemanager.FileManager;
import com.meldenor.app2.filemanager.ImageManager;
import com.meldenor.app2.http.utils.AsyncUploadFileTask;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ParseResponse;
import com.meldenor.app2.json.bean.AuthenticationInfoBean;
import com.meldenor.app2.json.bean.BaseParseBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.popupwindow.ChioseOrModifyImagePopupwindow;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DoctorSpecialLevelActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String LOAD_LOCAL_PHOTO_SCUME = "file://";
	private static final int HONOR_TYPE_NONE = 0;
	/**
	 * Both values are sent as the "type" parameter and copied into doctorBean.sx_level on success,
	 * which initData maps back to a row.
	 */
	private static final int HONOR_TYPE_COUNTRY_EXPERT = 12;
	private static final int HONOR_TYPE_PROVINCE_EXPERT = 13;
	/**
	 * Changed only by the adapter callback, so it stays HONOR_TYPE_NONE until that callback runs.
	 */
	private int honorType = HONOR_TYPE_NONE;
	private SpecialLevelExpertsAdapter mSpecialLevelExpertsAdapter;
	private DoctorBean doctorBean;
	private ListView listView;
	/**
	 * Either may be null when the extra is absent; a non-null file_url means the server-side
	 * certificate still applies for that level.
	 */
	private AuthenticationInfoBean special_expert_country, special_expert_province;
	private ImageView ivImageSelected;
	private ImageButton ibtnClickToChoiseImage;
	private TextView tvCheckExample, tvImageHint;
	private RelativeLayout rlImageArea;
	private ChioseOrModifyImagePopupwindow chioseOrModifyImagePopupwindow;
	/**
	 * tempCameraPath holds the camera target file until the result returns; selectedFilePath is
	 * one local pick shared by both expert levels.
	 */
	private String selectedFilePath, tempCameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_special_expert_level);
		// Not null-checked here, but initData and the click handlers dereference it.
		doctorBean = MyApplication.getInstance().doctorBean;
		if (getIntent() != null) {
			special_expert_country = (AuthenticationInfoBean) getIntent().getSerializableExtra("special_expert_country");
			special_expert_province = (AuthenticationInfoBean) getIntent().getSerializableExtra("special_expert_province");
		}
		setupView();
	}

	private void setupView() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.special_expert);
		TextView tvSave = (TextView) findViewById(R.id.ib_ok);
		tvSave.setOnClickListener(this);
		tvSave.setVisibility(View.VISIBLE);
		ivImageSelected = (ImageView) findViewById(R.id.iv_img_selected);
		ibtnClickToChoiseImage = (ImageButton) findViewById(R.id.img_add);
		tvCheckExample = (TextView) findViewById(R.id.tv_checkexample);
		tvImageHint = (TextView) findViewById(R.id.tv_image_hint);
		rlImageArea = (RelativeLayout) findViewById(R.id.rl_image_area);

		ivImageSelected.setOnClickListener(this);
		ibtnClickToChoiseImage.setOnClickListener(this);
		tvCheckExample.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv);
		initData();
	}

	private void initData() {
		int selectedPosition = 0;
		// With publish 15, special_expert 1 selects row 2 and 2 selects row 1. Otherwise sx_level
		// 0 selects row 0, 12 selects row 2, and any other value, such as 13, selects row 1.
		if (doctorBean.getPublish() == 15) {
			if (doctorBean.special_expert == 1) {
				selectedPosition = 2;
			} else if (doctorBean.special_expert == 2) {
				selectedPosition = 1;
			} else {
				selectedPosition = 0;
			}
		} else {
			if (doctorBean.sx_level == 0) {
				selectedPosition = 0;
			} else if (doctorBean.sx_level == 12) {
				selectedPosition = 2;
			} else {
				selectedPosition = 1;
			}
		}
		mSpecialLevelExpertsAdapter = new SpecialLevelExpertsAdapter(this,
				getResources()
						.getStringArray(R.array.special_expert_array),
				new IAdapterListener() {

					@Override
					public void onAdapterEnentsCome(View v, int eventId,
							Object data) {
						// The event data is the tapped row position and is unboxed here. Rows are
						// handled as 0 none, 1 province and 2 country.
						int posisition = (int) data;
						String imgHref = null;
						switch (posisition) {
						case 0:
							honorType = HONOR_TYPE_NONE;
							break;
						case 1:
							honorType = HONOR_TYPE_PROVINCE_EXPERT;
							// The server URL wins; without it the local pick is shown, so
							// switching between rows 1 and 2 shows the same local file.
							if (special_expert_province != null && special_expert_province.getFile_url() != null) {
								imgHref = special_expert_province.getFile_url();
							}else {
								imgHref = selectedFilePath;
							}
							break;
						case 2:
							honorType = HONOR_TYPE_COUNTRY_EXPERT;
							if (special_expert_country != null && special_expert_country.getFile_url() != null) {
								imgHref = special_expert_country.getFile_url();
							}else {
								imgHref = selectedFilePath;
							}
							break;

						default:
							break;
						}

						// 单选逻辑
						int visibleStatus = honorType == HONOR_TYPE_NONE ? View.GONE : View.VISIBLE;
						// The none row hides the image area, the example link and the hint
						// together.
						rlImageArea.setVisibility(visibleStatus);
						tvCheckExample.setVisibility(visibleStatus);
						tvImageHint.setVisibility(visibleStatus);
						if (visibleStatus == View.VISIBLE) {
							if (!TextUtils.isEmpty(imgHref)) {
								ibtnClickToChoiseImage.setVisibility(View.GONE);
								ivImageSelected.setVisibility(View.VISIBLE);
								// Anything not starting with "http" (which includes "https") is
								// treated as a local file path.
								if(!imgHref.startsWith("http")){
									imgHref = LOAD_LOCAL_PHOTO_SCUME + imgHref;
								}
								ImageLoader.getInstance().displayImage(imgHref,
										ivImageSelected,
										MyApplication.getDisplayOptions());
							} else {
								ibtnClickToChoiseImage.setVisibility(View.VISIBLE);
								ivImageSelected.setVisibility(View.GONE);
							}
						}
					}

				});
		listView.setAdapter(mSpecialLevelExpertsAdapter);
		mSpecialLevelExpertsAdapter.setCurrentSelection(selectedPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_checkexample:
			Intent intentExample = new Intent(this,
					CertificationExampleActivity.class);
			// Any level other than country, including none, opens the province example.
			intentExample.putExtra("type",
					honorType != HONOR_TYPE_COUNTRY_EXPERT ? HONOR_TYPE_PROVINCE_EXPERT : HONOR_TYPE_COUNTRY_EXPERT);
			startActivity(intentExample);
			break;
		case R.id.img_add:
		case R.id.iv_img_selected:
			// With publish 15, image edits and saving are blocked, and a toast is built with "医生"
			// formatted into the string.
			if (doctorBean.getPublish() == 15) {
				ToastUtils.showMessage(
						getString(R.string.str_update_clinic, "医生"),
						getApplicationContext());
				return;
			}
			// Despite its name, the flag is true whenever an image exists for the current level.
			// True opens the edit menu; false opens the choose menu.
			boolean typeChanged = false;
			if((honorType == HONOR_TYPE_COUNTRY_EXPERT && special_expert_country != null && special_expert_country.getFile_url() != null)||
					(honorType == HONOR_TYPE_PROVINCE_EXPERT && special_expert_province != null && special_expert_province.getFile_url() != null)||
					!TextUtils.isEmpty(selectedFilePath)){
				typeChanged = true;
			}
			showChoisePhotoPupupWindow(v, typeChanged);
			break;
		case R.id.ib_ok:
			if (doctorBean.getPublish() == 15) {
				ToastUtils.showMessage(
						getString(R.string.str_update_clinic, "医生"),
						getApplicationContext());
				return;
			}
			checkMsg();
			break;
		default:
			break;
		}

	}

	private void showChoisePhotoPupupWindow(View v, boolean typeChanged) {
		// The popup is built once and reused, so its listener keeps the view v captured on that
		// first build.
		if (chioseOrModifyImagePopupwindow == null) {
			chioseOrModifyImagePopupwindow = new ChioseOrModifyImagePopupwindow(
					DoctorSpecialLevelActivity.this,
					new ChioseOrModifyImagePopupwindow.OnOperateTypeListener() {

						@Override
						public void onOperateChecked(ChioseOrModifyImagePopupwindow.OperateType operateType) {
							switch (operateType) {
							case TYPE_CAMERA:
								// If no file can be created, the camera is not launched.
								File file = FileManager.getDataFile(
										getApplicationContext(), null, null);
								if (file != null) {
									tempCameraPath = file.getAbsolutePath();
									// Request code 10090 marks camera results and 10091 album
									// results in onActivityResult.
									ChioseOrModifyImagePopupwindow
											.pickPhotoByCamera(
													DoctorSpecialLevelActivity.this,
													file, 10090);
								}
								break;
							case TYPE_SELECT_PHOTO_ALAUM:
								ChioseOrModifyImagePopupwindow.pickPhotoFromAlaum(
										DoctorSpecialLevelActivity.this, 10091, 1);
								break;
							case TYPE_CHANGE_PHOTO:// 更换图片
								// Dropping the instance forces a rebuild in choose mode, so the
								// user picks a new source for the replacement.
								chioseOrModifyImagePopupwindow = null;
								showChoisePhotoPupupWindow(v, false);
								break;
							case TYPE_DELETE_PHOTO:
								showDelDialog();
								break;
							default:
								break;
							}

						}
					});
		}
		chioseOrModifyImagePopupwindow.setType(typeChanged ? ChioseOrModifyImagePopupwindow.TYPE_EDIT : ChioseOrModifyImagePopupwindow.TYPE_CHOISE);
		chioseOrModifyImagePopupwindow.show(v);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reserved camera file becomes the selection. onImageChange(false) also clears the
		// current level's server URL, so checkMsg then uses this file.
		if(requestCode == 10090 && resultCode == RESULT_OK){
			selectedFilePath = tempCameraPath;
			tempCameraPath = null;
			onImageChange(false);
			ImageLoader.getInstance().displayImage(LOAD_LOCAL_PHOTO_SCUME + selectedFilePath, ivImageSelected, MyApplication.getDisplayOptions());
			LogUtil.d("testPhoto", selectedFilePath);
			
		}else if (requestCode == 10091
				&& resultCode == ChioseOrModifyImagePopupwindow.SELECTED_FORM_ALAUM_BACK_OK) {
			// The loop keeps the last entry's value; an empty map leaves the earlier selection
			// unchanged.
			Map<String, String> map = (Map<String, String>) data.getExtras()
					.getSerializable("selectImageMap");
			for (Map.Entry<String, String> entry : map.entrySet()) {
				selectedFilePath = entry.getValue();
				LogUtil.d("testPhoto", selectedFilePath);
			}
			onImageChange(false);
			ImageLoader.getInstance().displayImage(LOAD_LOCAL_PHOTO_SCUME + selectedFilePath, ivImageSelected, MyApplication.getDisplayOptions());
		}
	}
	
	/**
	 * 图片状态转换
	 * 
	 * @param isDeleteData
	 */
	private void onImageChange(boolean isDeleteData) {
		// true restores the add button, and false shows the picked image.
		ibtnClickToChoiseImage.setVisibility(isDeleteData ? View.VISIBLE : View.GONE);
		ivImageSelected.setVisibility(isDeleteData ? View.GONE : View.VISIBLE);

		// 重置记录URL
		if (honorType == HONOR_TYPE_COUNTRY_EXPERT && special_expert_country != null) {
			special_expert_country.setFile_url(null);
		} else if (honorType == HONOR_TYPE_PROVINCE_EXPERT && special_expert_province != null) {
			special_expert_province.setFile_url(null);
		}
	}

	private void checkMsg() {
		// Source order is the current level's server URL, then the local path. The none level
		// always submits without an image.
		String img_href = null;
		if(honorType == HONOR_TYPE_PROVINCE_EXPERT && special_expert_province != null && special_expert_province.getFile_url() != null){
			img_href = special_expert_province.getFile_url();
		}else if(honorType == HONOR_TYPE_COUNTRY_EXPERT && special_expert_country != null && special_expert_country.getFile_url() != null){
			img_href = special_expert_country.getFile_url();
		}else{
			img_href = selectedFilePath;
		}
		if(honorType == HONOR_TYPE_NONE){
			img_href = null;
		}
		// A local path is compressed and uploaded first. An http URL is resubmitted as is, and an
		// empty value posts without img_href. The progress dialog opened here is closed by an
		// upload failure or by saveToVerfy's callbacks.
		if(!TextUtils.isEmpty(img_href) && !img_href.startsWith("http")){
			ToastUtils.startProgressDialog(DoctorSpecialLevelActivity.this,
					getResources().getString(R.string.please_wait));
			ImageManager.compressImageFile(getApplicationContext(),
					new ImageManager.CompressImageFileCallBack() {
						@Override
						public void compressSingleImageFileComplete(File file) {
							doUploadImage(file);
						}
						
						@Override
						public void compressImageFileListComplete(
								ArrayList<File> fileList) {

						}
					}, selectedFilePath);
		}else {
			saveToVerfy(img_href);
		}
		
	}

	private void saveToVerfy(String centificateFilePath) {
		// delImage posts to the same endpoint, with an empty img_href to remove the image.
		String url = NetworkTask.buildURL("/api/user/apply-verfity").toString();
		HashMap<String, String> param = new HashMap<String, String>();
		// loginBean must already be set, or building the request fails before any progress dialog
		// opens.
		param.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
		param.put("doctor_id", String.valueOf(doctorBean.getId()));
		param.put("type", String.valueOf(honorType));
		if(!TextUtils.isEmpty(centificateFilePath)){
			param.put("img_href", centificateFilePath);
		}
		ToastUtils.startProgressDialog(DoctorSpecialLevelActivity.this,
				getResources().getString(R.string.please_wait));

		NetworkTask.getInstance().doPost(url, param,
				new ParseResponse<BaseParseBean>(BaseParseBean.class) {

					@Override
					public void success(BaseParseBean baseParseBean) {
						ToastUtils.stopProgressDialog();
						// The local level is updated only after server success. The event 122 and
						// the updated doctorBean are then posted so other EventBus subscribers
						// refresh.
						doctorBean.sx_level = honorType;
						EventBus.getDefault().post(122);
						EventBus.getDefault().post(doctorBean);
						ToastUtils.showMessage(
								getResources().getString(
										R.string.str_doSomeThingSuccess),
								DoctorSpecialLevelActivity.this);
						finish();
					}

					@Override
					public void onFail(String status, String msg) {
						ToastUtils.stopProgressDialog();
						// A null server message falls back to an empty toast text.
						ToastUtils.showMessage(msg == null ? "" : msg, DoctorSpecialLevelActivity.this);
					}

					@Override
					public void onRequestFail() {
						ToastUtils.stopProgressDialog();
						ToastUtils.showMessage(
								getResources().getString(
										R.string.net_work_error), DoctorSpecialLevelActivity.this);
					}
				});
	}

	private void doUploadImage(File file) {
		new AsyncUploadFileTask(file, MyApplication.getInstance()
				.getAccessToken(), new AsyncUploadFileTask.IFileUploadCallBack() {

			@Override
			public void onSuccess(JsonBean<UploadImgBean> resultData) {
				// The uploaded href replaces the local path in the verification request, and the
				// progress dialog stays open until that post finishes.
				saveToVerfy(resultData.getData().getImage_href());
			}

			@Override
			public void onProgressUpdate(int percent) {

			}

			@Override
			public void onFailed(JsonBean<UploadImgBean> resultData) {
				ToastUtils.stopProgressDialog();
				// A null result means no server reply, so the generic network error is shown
				// instead of a server message.
				ToastUtils.showMessage(resultData == null ? getResources()
						.getString(R.string.net_work_error) : resultData
						.getMsg(), getApplicationContext());
			}
		}).doUpload();
	}

	private void showDelDialog() {
		IOSAlertDialog iosAlertDialog = new IOSAlertDialog(this);
		iosAlertDialog.setShowMsg(false);
		iosAlertDialog.setPrompt_content_value(getString(R.string.str_confirmDeleteImg));
		iosAlertDialog.builder().setTitle(getString(R.string.str_prompt))
				.setMsg("")
				.setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener()  {
					@Override
					public void onClick(View v) {
						delImage();	
					}
				}).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
		// Any exception from showing the dialog is caught and ignored, so the delete prompt simply
		// does not appear.
		try {
			iosAlertDialog.show();
		} catch (Exception e) {
		}
	}
	
	private void delImage() {
		
		// With no server image for the current level, only local state is cleared. Otherwise an
		// empty img_href is posted to remove the stored image first.
		if((honorType == HONOR_TYPE_COUNTRY_EXPERT && (special_expert_country == null || special_expert_country.getFile_url() == null))||
				(honorType == HONOR_TYPE_PROVINCE_EXPERT && (special_expert_province == null || special_expert_province.getFile_url() == null))){
			tempCameraPath = null;
			selectedFilePath = null;
			onImageChange(true);
		}else{
			String url = NetworkTask.buildURL("/api/user/apply-verfity").toString();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
			params.put("doctor_id", String.valueOf(doctorBean.getId()));
			params.put("type", String.valueOf(honorType));
			params.put("img_href", "");
			ToastUtils.startProgressDialog(this,
					getResources().getString(R.string.please_wait));
			NetworkTask.getInstance().doPost(url, params,
					new ParseResponse<BaseParseBean>(BaseParseBean.class) {
						
						@Override
						public void success(BaseParseBean baseParseBean) {
							ToastUtils.stopProgressDialog();
							// The UI is reset only after server success; this also nulls the
							// level's file_url, so a later save falls back to selectedFilePath.
							onImageChange(true);
							EventBus.getDefault().post(122);
						}
						
						@Override
						public void onFail(String status, String msg) {
							ToastUtils.stopProgressDialog();
							ToastUtils.showMessage(msg == null ? "" : msg, DoctorSpecialLevelActivity.this);
						}
						
						@Override
						public void onRequestFail() {
							ToastUtils.stopProgressDialog();
							ToastUtils.showMessage(
									getResources().getString(
											R.string.net_work_error), DoctorSpecialLevelActivity.this);
						}
					});
		}
	}

}
