/*
 * Collects a doctor's name and mobile number, typed in or picked from the device contacts, and
 * sends an invitation for the current clinic to the server. addDoc checks the fields, opens a
 * progress dialog and runs the request on a worker thread. That thread hands its result to
 * mHandler, so the outcome is shown on the UI thread. A "200" status posts the integer 105 on
 * EventBus, which makes ClinicCertifificationActivity reload, and then closes the screen. When the
 * server says the doctor does not exist, showDialog offers to fetch an invite link through
 * getInviteLink and pass it to the share dialog.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.InviteLinkBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.dialog.PhoneDialog;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClinicAddDocActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;
	private EditText et_name,et_number;
	private ImageButton ib_back;
	private Button btn_add,btn_help;
	/**
	 * Column order matters: onActivityResult reads index 0 as the display name and index 1 as the
	 * number.
	 */
	private String[] projection = new String[] { 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
			ContactsContract.CommonDataKinds.Phone.NUMBER 
	};
	private TextView contacts;
	private Intent intent;
	/**
	 * Reused for every contact pick; it is cleared before refilling so numbers from an earlier
	 * pick do not carry over.
	 */
	private List<String> phoneList;
	private String access_token;
	private Context context;
	/**
	 * Read once in initView; getInviteLink's success callback takes the inviter's real name from
	 * it for the share text.
	 */
	private BrokersBean brokersBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_doc);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		et_number = (EditText) findViewById(R.id.et_number);
		contacts = (TextView) findViewById(R.id.contacts);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_help = (Button) findViewById(R.id.btn_help);
	}

	@Override
	protected void initView() {
		tv_title.setText("添加医生");
		context = this;
		access_token = SPUtil.getString(context, "access_token");
		phoneList = new ArrayList<String>();
		brokersBean = MyApplication.getInstance().brokersBean;
	}

	@Override
	protected void initListener() {

		contacts.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_help.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.contacts:
			intent = new Intent();
			intent.setAction("android.intent.action.PICK");
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			// Request code 100 must match the check in onActivityResult, or the picked contact is
			// ignored.
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_add:
			addDoc();
			break;
		case R.id.btn_help://帮助说明
			intent = new Intent(this,PubWebViewActivity.class);
			intent.putExtra("title", "帮助说明");
			intent.putExtra("url", "http://app.clinic-host.example/help/add-doctor");
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	private void addDoc() {
		final String name  = et_name.getText().toString().trim();
		final String number =  et_number.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, so only one toast appears: empty
		// name, then empty number, then a number isHandset rejects.
		if(StringUtils.isEmpty(name)){
			ToastUtils.showMessage("医生姓名不能为空", ClinicAddDocActivity.this);
			return;
		}
		if(StringUtils.isEmpty(number)){
			ToastUtils.showMessage("手机号码号码不能为空", ClinicAddDocActivity.this);
			return;
		}
		
		if(!StringUtils.isHandset(number)){
			ToastUtils.showMessage("手机号码不合法", ClinicAddDocActivity.this);
			return;
		}
		
		// The progress dialog opens before the network check, so the no-network branch must stop
		// it itself; on the other path mHandler stops it.
		ToastUtils.startProgressDialog(ClinicAddDocActivity.this, "正在处理，请稍后...");
		int netType = TUtils.getNetType(ClinicAddDocActivity.this);
		if (netType != 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Exactly one message is sent per request. ADD_SUCESS carries the parsed
					// JsonBean. ADD_FAIL carries the text to toast, both when the parse gives null
					// and when any exception is thrown.
					Message msg = new Message();
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("access_token", access_token);
						params.put("name", name);
						params.put("mobile", number);
						params.put("clinic_id", MyApplication.getInstance().clinicBean.getId()+"");
						String path = "http://app.clinic-host.example/api/clinic/doctor/invite";
						byte[] bt = HttpUtils.useHttpClientGetData(2, null, params, path);
						String str = new String(bt, "UTF-8");
						LogUtil.i("tyy", str);
						Gson gson = new Gson();
						@SuppressWarnings("unchecked")
						JsonBean<Object> json = gson.fromJson(str,JsonBean.class);
						if (json != null) {
							msg.obj = json;
							msg.what = ADD_SUCESS;
						} else {
							msg.obj = "添加失败";
							msg.what = ADD_FAIL;
						}
					} catch (Exception e) {
						msg.obj = "网络异常";
						msg.what = ADD_FAIL;
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			ToastUtils.stopProgressDialog();
			ToastUtils.showMessage("未连接网络", ClinicAddDocActivity.this);
		}
		
		
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views and open dialogs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SUCESS:
				JsonBean jsonBean  = (JsonBean) msg.obj;
				String status = jsonBean.getStatus();
				// Status is compared as a string; any value other than "200" falls through to the
				// message checks below.
				if("200".equals(status)){
					ToastUtils.showMessage("邀请成功", context);
					EventBus.getDefault().post(105);
					finish();
				}else {
					// Needs an exact match on the server message (doctor does not exist); only
					// that text opens the invite dialog, and every other message is just toasted.
					if("医生不存在".equals(jsonBean.getMsg())){//显示dialog
						showDialog();
					}else {
						ToastUtils.showMessage(jsonBean.getMsg(), context);
					}
				}
				break;
			case ADD_FAIL:
				String obj = msg.obj.toString();
				ToastUtils.showMessage(obj, context);
				break;
			}
			// Runs after both cases, closing the dialog opened in addDoc.
			ToastUtils.stopProgressDialog();
		}
	};
	protected static final int ADD_SUCESS = 0x00;
	protected static final int ADD_FAIL = 0x01;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 100) && (data != null)) {  
			Uri uri = data.getData();  
			// parseId takes the numeric id from the end of the picked contact's URI, and that id
			// selects the contact's phone rows.
			long contactId = ContentUris.parseId(uri);  
			String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";  
			// 查询电话号码  
			String[] selectionArgs = new String[] { contactId + "" };  
			Cursor phones = getContentResolver().query( 
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
					projection, 
					selection,
					selectionArgs,  
					null);
			// Covers zero or one rows: with zero, moveToFirst is false and both fields keep their
			// old text.
			if (phones.getCount() <= 1) {  
				// 只有一个号码  
				String username = "";  
				String phoneNumber = ""; 
				if (phones.moveToFirst()) {  
					username += phones.getString(0);  
					phoneNumber += phones.getString(1);
					et_name.setText(username);
					// Spaces are removed so the number reaches the isHandset check in addDoc as
					// plain digits.
					et_number.setText(phoneNumber.replace(" ", ""));
				}  
			}else {
				// 多个号码  
				phoneList.clear();
				String username = "";
				String phoneNumber = "";
				// The cursor starts before the first row, so moveToNext visits every row; the name
				// left in the field comes from the last row.
				while (phones.moveToNext()) {  
					username = "" + phones.getString(0);  
					phoneNumber = "" + phones.getString(1);
					phoneList.add(phoneNumber);
				} 
				et_name.setText(username);
				// The user picks one of the collected numbers from a dialog that is given
				// et_number and cannot be cancelled.
				showPhoneListDialog(phoneList);
			}
			// Reached from both branches, so the cursor is closed whatever the row count.
			phones.close();
		}
	}
	
	private void showPhoneListDialog(List<String> phoneList) {
		PhoneDialog phoneDialog = new PhoneDialog(this, R.style.MyDialog_backEnable2,phoneList ,et_number);
		phoneDialog.setCancelable(false);
		phoneDialog.show();
	}

	@Override
	public void showDialog() {
		IOSAlertDialog alertDialog = new IOSAlertDialog(this);
		alertDialog.setShowMsg(false);
		alertDialog.setPrompt_content_value("您输入的医生尚未注册,无法被邀请到您的云诊所,赶快向TA发送您的邀请信息吧!");
		alertDialog.builder().setMsg("")
				.setPositiveButton(getString(R.string.str_help), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The positive button fetches an invite link; the negative button's
						// listener does nothing.
						getInviteLink();
					}
				}).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
		}
	
	/**
	 * 显示分享对话框
	 */
	private void share(String shareContent) {
		
		// pics and titles are parallel arrays: the entry at each index pairs an icon with its
		// label.
		int[] pics = {R.drawable.weixin,R.drawable.sms,R.drawable.qq};
		int[] titles = {R.string.share_weixin_hy,R.string.share_sms,R.string.share_QQ};
		
		ShareDialog sharedialog = new ShareDialog(context, 
				pics,
				titles,
				getString(R.string.str_share_way),
				shareContent,
				"");
		sharedialog.setPhoneNumber(et_number.getText().toString().trim());
		sharedialog.show();
	}
	
		/*
		 * 获取邀请医生链接
		 */
		private void getInviteLink() {
			ToastUtils.startProgressDialog(ClinicAddDocActivity.this, "正在处理,请稍候...");
			ClinicBean clic= MyApplication.getInstance().clinicBean;
			// onRequestFinish closes the progress dialog opened above, whatever the outcome.
			NetworkTask.getInstance().getInviteLink(clic.getId()+"", "1", "", new ResponseCallback<InviteLinkBean>(new TypeToken<InviteLinkBean>(){}.getType()) {
				@Override
				public void onSuccess(InviteLinkBean obj) {
					// The returned invite id is appended to a fixed preview address, and the whole
					// text is handed to share.
					String shareContent = brokersBean.getRealname()+"在“义大夫”开设了一家云诊所，正在邀请您的加盟。零成本拥抱“互联网+医疗”。"
							+"查看详情：http://app.clinic-host.example/preview/invite/invite-doctor/"+obj.getId()+"【义大夫】";
					share(shareContent);
				}
				
				@Override
				public void onFail(String status, String msg) {
					ToastUtils.showMessage(""+msg, context);
				}
				
				@Override
				public void onRequestFail() {
					ToastUtils.showMessage("服务器异常", context);
				}
				
				@Override
				public void onRequestFinish() {
					ToastUtils.stopProgressDialog();
					super.onRequestFinish();
				}
				
			});
		
	
	}
}
