/*
 * Lets the user write a text reply, doctor advice or refund refusal for one appointment order,
 * optionally with photos from the camera or gallery, and then sends it to the server. The intent's
 * type picks the title, hint and advice flag. The submit button validates the text and, for doctor
 * advice, asks for confirmation before submitMsg runs. If images are attached, each one is
 * uploaded on its own thread. The main-thread handler joins the returned hrefs and calls replyMsg
 * once every upload has succeeded. A successful reply appends the returned message to the
 * appointment, posts the appointment on EventBus and closes the screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentBean;
import com.meldenor.app2.json.bean.OrderMessage;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.AutoChangeColorImageView;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**回复订单消息/拒绝退款*/
public class ReplyMsgActivity extends BaseActivity implements View.OnClickListener{

	public static final String LOG_TAG = "ReplyMsgActivity";
	private EditText et_msg;
	private ImageButton ib_back;
	private TextView tv_keshuru,tv_title,tv_left,tv_right;
	private AutoChangeColorImageView img_add;
	private LinearLayout layout_images;

	public static final int REQUESTCODE_ALBUM = 1;  //图库
	public static final int REQUESTCODE_PHOTOGRAPH = 2; //拍照
	/**
	 * Upper character limit; the counter label shows this minus the current text length.
	 */
	private int titlenumber = 1000;
	private ActionSheetDialog actionSheetDialog;
	private Bitmap bitmap;
	/**
	 * Local file paths of attached images in the order added; deleting an image removes its path,
	 * and the list size is the number of uploads a submit waits for.
	 */
	private List<String> pathList = new ArrayList<String>();
	/**
	 * Successful uploads in the current submit, compared against pathList.size() in the handler.
	 */
	private int countImg;
	/**
	 * Comma-separated image hrefs returned by the uploads, sent as the image field of the reply.
	 */
	private StringBuffer StrPath = new StringBuffer("");
	private HttpRequest httpRequest;
	private int type;
	public static final int REPLYMSG = 1;
	public static final int REFUNDMSG = 2;
	public static final int DOCTORADVICES=3;
	/**是否是医生建议*/
	private int advice;
	private AppointmentBean appointmentBean;
	private DefineCustomProgressDialog dialog;
	private IOSAlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_replymsg);
		this.findViewById();
		// Must run before initView, which branches on type.
		getIntentData();
		this.initView();
		this.initListener();
	}

	@Override
	protected void findViewById() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_msg = (EditText) findViewById(R.id.et_msg);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_keshuru = (TextView) findViewById(R.id.tv_keshuru);
		layout_images = (LinearLayout) findViewById(R.id.layout_images);
		img_add = (AutoChangeColorImageView) findViewById(R.id.img_add);
	}

	public void getIntentData(){
		if(getIntent()!=null){
			appointmentBean = (AppointmentBean) getIntent().getSerializableExtra("appointmentBean");
			// Without a type extra the screen behaves as a refund refusal.
			type = getIntent().getIntExtra("type", REFUNDMSG);
		}
	}

	@Override
	protected void initView() {
		tv_left.setVisibility(View.GONE);
		ib_back.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.str_submit);
		if(type == REPLYMSG){
			advice=0;
			tv_title.setText(R.string.str_replyMessage);
			et_msg.setHint(R.string.str_replyMessage);
		}else if(type==DOCTORADVICES){
			advice=1;
			tv_title.setText(R.string.str_doctor_advice);
			et_msg.setHint(R.string.str_doctor_advice);
		}else{
			advice=0;
			tv_title.setText(R.string.str_refuseRefundMsg);
			et_msg.setHint(R.string.str_refuseRefundMsg);
		}
	}

	@Override
	protected void initListener() {
		tv_right.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		img_add.setOnClickListener(this);
		et_msg.addTextChangedListener(biographyTextWatcher);
	}


    TextWatcher biographyTextWatcher = new TextWatcher(){
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,int after){}

        public void afterTextChanged(Editable s){
        	// Example: with 120 characters typed the label reads 可输入880字; past 1000 characters the
        	// label keeps its last value.
        	if(temp.length()<=1000){
        		tv_keshuru.setText("可输入"+(titlenumber - temp.length())+"字");
        	}
        }
    };


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the soft keyboard for the message field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0); 
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			hintKb();
			if(check()){
				// Doctor advice goes through a confirmation dialog whose positive button calls
				// submitMsg; other types submit directly.
				if(type==DOCTORADVICES){
					showAlertDialog(getString(R.string.str_isConfirmHaveBeanService));
				}else{
					submitMsg();
				}
			}
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.img_add:
			showSelectImgDialog();
			break;
		default:
			break;
		}
	}

	private void submitMsg() {
		// With images, the reply is sent later from the handler once all uploads succeed; the
		// counter and href buffer are reset so a repeated submit starts fresh.
		if(pathList.size()>0){
			countImg = 0;
			StrPath.setLength(0);
			// Each path starts its own upload thread, so hrefs are appended in completion order,
			// which can differ from pathList order.
			for(int i=0;i<pathList.size();i++){
				uploadImage(appointmentBean.getId(),pathList.get(i));
			}
		}else{
			// Without images no upload shows the progress dialog, so it is shown here before the
			// reply.
			showDialog("正在处理，请稍后...");
			replyMsg();
		}
	}

	public void showSelectImgDialog() {
		actionSheetDialog = new ActionSheetDialog(this)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								openCamera();
							}
						})
				.addSheetItem("从相册选择图片", ActionSheetDialog.SheetItemColor.Green,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								openPhotos();
							}
						}).builder();
		actionSheetDialog
				.setCancelColor(getResources().getColor(R.color.green));
		actionSheetDialog.show();
	}

	/** 获取照相 */
	protected void openCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full-size image to a fixed photo.png in the cache directory,
			// which onActivityResult reads back from the same path.
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(CacheUtil
							.getSDPath(getApplicationContext()), "photo" + ".png")));
			startActivityForResult(intent, REQUESTCODE_PHOTOGRAPH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取图片 */
	protected void openPhotos() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					REQUESTCODE_ALBUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 回复消息/拒绝申请
	 * */
	public void replyMsg() {
		// A network type of 0 is treated as offline.
		if(TUtils.getNetType(getApplicationContext())!=0){
			if(httpRequest!=null){
				httpRequest.cancel();
			}
			// The anonymous TypeToken subclass keeps the generic JsonBean<OrderMessage> type for
			// parsing.
			Type responseType = new TypeToken<JsonBean<OrderMessage>>() {
			}.getType();
			ResponseCallback<OrderMessage> back = new ResponseCallback<OrderMessage>(responseType) {
				@Override
				public void onRequestFinish() {
					super.onRequestFinish();
					// Dismisses the progress dialog when the request finishes, whatever the
					// outcome.
					disMissDialog();
				}
				
				@Override
				public void onFail(String status, String msg) {
					ToastUtils.showMessage(TextUtils.isEmpty(msg)?getString(R.string.str_doSomeThingFail):msg,getApplicationContext());
				}
				
				@Override
				public void onRequestFail() {
					ToastUtils.showMessage("服务器异常",getApplicationContext());
				}
				
				@Override
				public void onSuccess(OrderMessage obj) {
					ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess),getApplicationContext());
					// Only refund refusals and doctor advice return RESULT_OK to the caller; a
					// plain reply is reported through EventBus alone.
					if(type==REFUNDMSG||type==DOCTORADVICES){
						setResult(RESULT_OK);
					}
					// The whole appointment, with the new message appended, is posted so
					// subscribers receive the updated message list.
					appointmentBean.getCommon_message().add(obj);
					EventBus.getDefault().post(appointmentBean);
					finish();
				}
			};
			// Login type "1" uses the manager endpoint, any other uses the doctor endpoint; both
			// take the same arguments.
			if("1".equals(MyApplication.getInstance().loginType)){
				NetworkTask.getInstance()
				.servaManagerComments(
						MyApplication.getInstance().loginBean
						.getAccess_token(), appointmentBean.getId(),
						et_msg.getText().toString().trim(), ""+advice,StrPath.toString(), back);
			}else{
				NetworkTask.getInstance()
				.servaDoctorComments(MyApplication.getInstance().loginBean
						.getAccess_token(), appointmentBean.getId(),
						et_msg.getText().toString().trim(), ""+advice,StrPath.toString(), back);
			}
		}else{
			ToastUtils.showMessage("未连接网络", getApplicationContext());
			disMissDialog();
		}
		
	}
	public boolean check() {
		boolean flag = true;
		// Text made only of whitespace counts as empty.
		if ("".equals(et_msg.getText().toString().trim())) {
			ToastUtils.showMessage("内容不能为空", getApplicationContext());
			flag = false;
		}
		return flag;
	}

	/**
	 * 隐藏键盘
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/*选择照片后结果*/
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
			// Cancelled picks or captures are ignored.
			if (resultCode == RESULT_OK) {  
				 try{
				    if(requestCode==REQUESTCODE_PHOTOGRAPH){
						String path = CacheUtil.getSDPath(getApplicationContext())
								+ File.separator + "photo" + ".png";
						// The EXIF rotation is read and applied while scaling the image down to
						// fit 720x1080.
						int angle = PictureUtils.readPictureDegree(path);
						bitmap = PictureUtils.getSmallBitmap(path, angle, 720, 1080);
					} else if(requestCode==REQUESTCODE_ALBUM){
						Uri uri = data.getData();
						ContentResolver cr = this.getContentResolver();
						int angle = PictureUtils.readPictureDegree(cr, uri);
						bitmap = PictureUtils.getSmallBitmap(
								cr.openInputStream(uri),
								cr.openInputStream(uri), angle, 720, 1080);
					}
					// The name carries the current time, so each image gets its own file even
					// after earlier images were deleted. The camera always writes
					// the same photo.png, so each capture must be copied under its own name before
					// the next one overwrites it.
					String fname = CacheUtil.getSDPath(getApplicationContext())
							+ File.separator + "photo" +System.currentTimeMillis()+ ".png";
					// The scaled copy under a unique name is the file that is later uploaded.
					PictureUtils.saveBitmap(bitmap, fname, false);
					showImg(bitmap,fname);
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			}  
	} 
	
	private void showImg(Bitmap bitmap2,String fname) {
		// New images are inserted just before the layout's last child; when the index is 3 the add
		// button is hidden after this image is added.
		int iv_index = (layout_images.getChildCount()-1);
		if(iv_index==3){
			img_add.setVisibility(View.GONE);
		}else{
			img_add.setVisibility(View.VISIBLE);
		}
		ImageView iv_img = new ImageView(this);
		iv_img.setOnClickListener(new MyImgClickListener());
		iv_img.setBackgroundColor(0xffff0000);
		// The tag carries the file path so the delete action can remove the file and its pathList
		// entry.
		iv_img.setTag(fname);
		iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout_images.addView(iv_img, iv_index);
		// The layout params exist only after addView, so sizing has to follow the insert.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_img.getLayoutParams();
		params.setMargins(
				0,
				0,
				PublicUtil.dip2px(getApplicationContext(), 10),
				0);
		// Thumbnails are 29dp squares with a 10dp right margin.
		params.height= PublicUtil.dip2px(getApplicationContext(), 29);
		params.width= PublicUtil.dip2px(getApplicationContext(), 29);

		iv_img.setImageBitmap(bitmap2);
		pathList.add(fname);
	}

	class MyImgClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			showQuitDialog(view);
		}

	}

	public void showQuitDialog(final View imageView){
		// Custom cancel button with its own text and colour, which only dismisses the sheet.
		actionSheetDialog = new ActionSheetDialog(this,"取消","#34b45b",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetDialog.dismiss();
			}
		}).setCancelable(true).setCanceledOnTouchOutside(false)
				.addSheetItem("删除图片", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Removes the thumbnail, its temporary file and its path; the add button
						// is shown again because the count has dropped.
						layout_images.removeView(imageView);
						PublicUtil.deleteTempIconPath(imageView.getTag().toString());
						pathList.remove(imageView.getTag().toString());
						img_add.setVisibility(View.VISIBLE);
					}
				}).builder();
		actionSheetDialog.show();
	}

	/* 上传文件 */
	public void uploadImage(final String id,final String path) {
		// Called once per image; showDialog reuses one dialog, so repeated calls only show it
		// again.
		showDialog("正在处理，请稍后...");
		if(TUtils.getNetType(ReplyMsgActivity.this)!=0){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// A new Message has what 0; the finally block sends it whether the upload
				// succeeded or not.
				Message message = new Message();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
					params.put("id", id);
					// Multipart upload of the file under the field name "image", with the access
					// token and order id as form parameters.
					String result = HttpUtils.uploadFile("https://app.clinic.example/api/image/upload", "image",params, new File(path));
					LogUtil.i("result", ""+result);
					if (!TextUtils.isEmpty(result)) {
						System.out.println("===>" + result);
						JsonBean<UploadImgBean> jsonBean = new Gson().fromJson(
								result, UploadImgBean.class);
						message.obj = jsonBean.getData();
						message.what = 0;
					} else {
						// An empty response counts as a failure, the same as an exception.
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
		}else{
			ToastUtils.showMessage("未连接网络", this);
			disMissDialog();
		}
	}
	
	/**
	 * Created with the no-argument constructor on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and shared counters.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				UploadImgBean uploadImgBean = (UploadImgBean) msg.obj;
				if (uploadImgBean != null) {
					LogUtil.i(LOG_TAG, ""+uploadImgBean.getImage_href());
					// First href goes in without a comma. Example: a.png, then b.png gives
					// "a.png,b.png".
					if("".equals(StrPath.toString())){
						StrPath.append(uploadImgBean.getImage_href());
					}else{
						StrPath.append(","+uploadImgBean.getImage_href());
					}
					countImg++;
					// The reply is sent only when every image has succeeded. A failed upload shows
					// a toast and dismisses the dialog, so this submit never reaches the count and
					// sends no reply. A null result is neither counted nor reported.
					if(countImg == pathList.size()){
						replyMsg();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(),"上传失败", Toast.LENGTH_SHORT).show();
				disMissDialog();
			}
		}
	};
	/**
	 * 提示框
	 * */
	@Override
	protected void showDialog(String strMessage) {
		// The dialog is built once with the first message; later messages are not applied.
		if(dialog ==  null){
			dialog = DefineCustomProgressDialog.createDialog(this).setMessage(strMessage);
		}
		dialog.show();
	}
	
	@Override
	protected void disMissDialog(){
		if(dialog != null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	
	private void showAlertDialog(String tipcontent) {
		// Built once; later calls show the same confirmation.
		if(alertDialog==null){
			alertDialog = new IOSAlertDialog(this);
			alertDialog.setShowMsg(false);
			alertDialog.setPrompt_content_value(tipcontent);
			alertDialog.builder().setMsg("")
			.setPositiveButton(getString(R.string.str_title_ok),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				submitMsg();
				}
			}).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		alertDialog.show();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the collected hrefs and cancels any pending request when the screen is destroyed.
		StrPath.setLength(0);
		if(httpRequest!=null){
			httpRequest.cancel();
		}
	}
}
