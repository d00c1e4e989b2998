/*
 * Shows a list of help-center posts and lets the user search them. onCreate looks up its layout by
 * name, then initWidgets binds the views and initData fills one shared list that the adapter
 * reads. initData picks one of three sources: posts for a category id passed in the intent, the
 * general post list when an app-wide Base64 token already exists, or a login that first builds and
 * stores that token and then loads the general list. A search replaces the same list with its
 * results, and tapping a row opens a details screen with that post's id and title.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.cyvelix.adapter.PostAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.Post;
import com.cyvelix.model.User;
import com.cyvelix.model.UserInfo;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.ProgressDialogView;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class HelpCenterTypeChildActivity extends Activity implements OnClickListener, OnItemClickListener {
	private RelativeLayout searchContentLayout;
	/**
	 * Looked up at runtime through ResourceIDFinder rather than a generated R constant, so a
	 * missing layout shows up as an id of 0 or less.
	 */
	private static final String layoutName = "activity_help_center";
	private EditText etSearchContent;
	
	private ListView listview;
	private List<Post> list;
	private PostAdapter adapter;
	private ProgressDialogView dialog;
	private TextView tvConnectUs;
	private ImageView imgBack;
	private LinearLayout reminderLayout;
	private ImageView imgDeleteContent;
	private TextView title;
//	保存app_id
	private String app_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before any getRes* lookup in this class, since every view id below is resolved
		// by name through it.
		ResourceIDFinder.init(this);
		int viewID = ResourceIDFinder.getResLayoutID(layoutName);
		// When the layout is missing, only a toast is shown; no widgets are bound and no data is
		// requested.
		if(viewID > 0){
			setContentView(viewID);
			initWidgets();
			// initData runs after initWidgets because it attaches the adapter to listview; if
			// initWidgets returned early, listview may still be null here.
			initData();
			// Lets the window resize rather than pan when the keyboard opens for the search box.
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else{
			Toast.makeText(this,"名为："+layoutName+"的布局文件不存在!\n亲检查您的代码" , Toast.LENGTH_SHORT).show();
		}
	}
	
//	从资源文件中取出控件，缺少某个控件时不再继续查找后面的控件
	private void initWidgets() {
		int searchEdtID = ResourceIDFinder.getResIdID("search_content_edittext");
		if(searchEdtID == 0){
			Utils.showIDToast(this, "activity_help_center", "search_content_edittext", "EditText");
			// Each lookup below returns early, so one missing id leaves every later widget
			// unbound; only the title lookup at the end does not stop anything.
			return;
		}
		etSearchContent = (EditText) findViewById(searchEdtID);
		etSearchContent.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting on ACTION_UP alone keeps one Enter press from searching twice, once for
				// key-down and once for key-up.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					// Input made only of whitespace counts as empty: the box is reset and nothing
					// is sent.
					if(TextUtils.equals(etSearchContent.getText().toString(), null)||TextUtils.equals(etSearchContent.getText().toString().trim(), "")){
						etSearchContent.setText("");
						Toast.makeText(HelpCenterTypeChildActivity.this, "请输入搜索内容...", Toast.LENGTH_LONG).show();
					}else{
						Utils.hideSoftInput(HelpCenterTypeChildActivity.this, etSearchContent);
						searchContent();
					}
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		
		int listviewID = ResourceIDFinder.getResIdID("help_center_listview");
		if(listviewID == 0){
			Utils.showIDToast(this, "activity_help_center", "help_center_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(listviewID);
		listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a fling, hides the keyboard.
				Utils.hideSoftInput(HelpCenterTypeChildActivity.this, etSearchContent);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		int connectViewID = ResourceIDFinder.getResIdID("help_center_connect_us");
		if(connectViewID == 0){
			Utils.showIDToast(this, "activity_help_center", "help_center_connect_us", "TextView");
			return;
		}
		tvConnectUs = (TextView) findViewById(connectViewID);
		tvConnectUs.setOnClickListener(this);
		
		int imgBackID = ResourceIDFinder.getResIdID("return_img");
		if(imgBackID == 0){
			Utils.showIDToast(this, "activity_help_center", "return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackID);
		imgBack.setOnClickListener(this);
		
		int reminderLayoutID = ResourceIDFinder.getResIdID("serch_reminder_layout");
		if(reminderLayoutID == 0){
			Utils.showIDToast(this, "activity_help_center", "serch_reminder_layout", "LinearLayout");
			return;
		}
		reminderLayout = (LinearLayout) findViewById(reminderLayoutID);
		reminderLayout.setOnClickListener(this);
		
		int searchContentLayoutID = ResourceIDFinder.getResIdID("search_layout_content");
		if(searchContentLayoutID == 0){
			Utils.showIDToast(this, "activity_help_center", "search_layout_content", "RelativeLayout");
			return;
		}
		searchContentLayout = (RelativeLayout) findViewById(searchContentLayoutID);
		
		int imgDeleteContentID = ResourceIDFinder.getResIdID("img_delete_content");
		if(imgDeleteContentID == 0){
			Utils.showIDToast(this, "activity_help_center", "img_delete_content", "ImageView");
			return;
		}
		imgDeleteContent = (ImageView) findViewById(imgDeleteContentID);
		imgDeleteContent.setOnClickListener(this);
		
		int titleID = ResourceIDFinder.getResIdID("title");
		if(titleID == 0){
			Utils.showIDToast(this, "activity_help_center", "title", "TextView");
		}else{
			title = (TextView) findViewById(titleID);
			// The title extra comes from the caller, such as a category screen; with no extra the
			// fixed fallback heading is used.
			if(!TextUtils.equals(getIntent().getStringExtra("title"), null)){
				title.setText(getIntent().getStringExtra("title"));
			}else{
				title.setText("文档列表");
			}
		}
	}

//	根据关键字搜索文档
	private void searchContent(){
		// Hides the search box and shows the reminder bar again, the reverse of the reminder tap
		// in onClick.
		reminderLayout.setVisibility(View.VISIBLE);
		searchContentLayout.setVisibility(View.GONE);
		showDialog("正在加载...");
		// The query is trimmed and URL-encoded, then appended as query=... to the search base URL;
		// for input " reset pw " the tail becomes query=reset+pw.
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getSearchPostsList() + "query" + "=" + URLEncoder.encode(etSearchContent.getText().toString().trim()), new DataLoadListener() {
			
			@Override
			public void onLoadData(MessageStatus status) {
				// A null status leaves the dialog open, because closeDialog is only reached inside
				// this branch.
				if(status != null){
					closeDialog();
					try {
						JSONObject jsonObject = status.getJsonObject();
						if(jsonObject != null){
							JSONArray jsonArray = jsonObject.getJSONArray("posts");
							if(jsonArray != null){
								// The list is only cleared when the response has a posts array, so
								// a reply without one keeps the earlier rows on screen.
								list.clear();
								for (int i = 0;i<jsonArray.size();i++) {
									JSONObject postsObject = jsonArray.getJSONObject(i);
									Post post = EntityBuilder.buildPost(postsObject);
									list.add(post);
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
					}
				}
			}
		});
		// Runs right after the request is sent, not when it returns; the URL already holds the
		// query text, so clearing the box here does not change the search.
		etSearchContent.setText("");
	}
	
	/**
	 * The dialog is created once and reused; if it is already showing, the new text is ignored and
	 * the old text stays.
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
	
//	初始化
	private void initData() {
		showDialog("正在加载...");
//		设置适配器
		list = new ArrayList<Post>();
		// The adapter keeps this list object, so every callback clears and refills the same
		// instance instead of replacing it, then calls notifyDataSetChanged.
		adapter = new PostAdapter(list, this);
		listview.setAdapter(adapter);
//		设置监听
		listview.setOnItemClickListener(this);
//		建立网络请求
		if(getIntent().getStringExtra("id") != null){
			NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getDocumentList(getIntent().getStringExtra("id")), new DataLoadListener() {
				@Override
				public void onLoadData(MessageStatus status) {
					// Unlike the search callback, this path checks the error status and shows the
					// server's message in a dialog when it is non-zero.
					if(status.getErrorStatus() == 0){
						closeDialog();
						try {
							JSONObject jsonObject = status.getJsonObject();
							if(jsonObject != null){
								JSONArray jsonArray = jsonObject.getJSONArray("posts");
								// Here the list is cleared before the array null check, so a reply
								// with no posts array empties the screen without notifying the
								// adapter.
								list.clear();
								if(jsonArray != null){
									for (int i = 0;i<jsonArray.size();i++) {
										JSONObject postsObject = jsonArray.getJSONObject(i);
										Post post = EntityBuilder.buildPost(postsObject);
										list.add(post);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
						}
					}else{
						closeDialog();
						new MessageBox(HelpCenterTypeChildActivity.this)
						.setTitle("温馨提示")
						.setMessage(status.getMessage())
						.setButton1("确定",null)
						.show();
					}
				}
			});
		}else{
//			本地获取baseString和user信息
			if(TextUtils.equals(KF5Application.getInstance().getBaseString(), null)||TextUtils.equals(KF5Application.getInstance().getBaseString(), "")){
				UserInfo userInfo = KF5Application.getInstance().getPerson();
				RequestParams params = new RequestParams();
				if(userInfo != null){
					params.put("email", userInfo.getEmail());
					params.put("password", userInfo.getPassword());
					params.put("appid", userInfo.getApp_id());
//					保存app_id
					app_id = userInfo.getApp_id();
					// The same three fields go into a sorted TreeMap, which HttpParamsUtils turns
					// into the POST body; the RequestParams built above are not sent.
					TreeMap<String, String> treeMap = new TreeMap<String, String>();
					treeMap.put("email", userInfo.getEmail());
					treeMap.put("password", userInfo.getPassword());
					treeMap.put("appid", userInfo.getApp_id());
					NetCloud.INSTANCE.sendPostRequest(this, SDKInterface.getUser(), HttpParamsUtils.getParams(treeMap), new DataLoadListener(){
						@Override
						public void onLoadData(MessageStatus status) {
							if(status.getErrorStatus() == 0){
								try {
									JSONObject jsonObject = status.getJsonObject();
									if(jsonObject != null){
										JSONObject userObject = jsonObject.getJSONObject("user");
										if(userObject != null){
											User user = EntityBuilder.buildUser(userObject);
											String tokenString = user.getJwtToken();
											// For app_id "a1" and token "t" the string is
											// "a1/jwttoken:t"; it is Base64-encoded without line
											// breaks and stored app-wide, so later runs skip this
											// login.
											String result = app_id + "/jwttoken:"+ tokenString;
											String baseToken = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
											KF5Application.getInstance().setBaseString(baseToken);
											KF5Application.getInstance().setUser(user);
											// The post list is only requested after the token is
											// stored, so the request can use it.
											sendRequest();
										}
									}
								} catch (JSONException e) {
								}
							}else{
								closeDialog();
								new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定", null).show();
							}
						}
					});
				}else{
					// No saved user means no login and no list; the loading dialog is simply
					// closed.
					closeDialog();
				}
			}else{
				sendRequest();
			}
		}
	}
	
//	获取数据
	private void sendRequest() {
		// Loads the general post list, not a category, and fills the shared list the same way as
		// the other callbacks.
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getPostsList(), new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus status) {
				if(status.getErrorStatus() == 0){
					closeDialog();
					try {
						JSONObject jsonObject = status.getJsonObject();
						if(jsonObject != null){
							JSONArray jsonArray = jsonObject.getJSONArray("posts");
							if(jsonArray != null){
								list.clear();
								for (int i = 0;i<jsonArray.size();i++) {
									JSONObject postsObject = jsonArray.getJSONObject(i);
									Post post = EntityBuilder.buildPost(postsObject);
									list.add(post);
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
					}
				}else{
					closeDialog();
					new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定", null).show();
				}
			}
		});
	}
	
//	处理反馈信息
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Case 1 expects msg.obj to be a JSON string with a posts array; case 10000 expects a
			// user object and stores a token built like the one in initData.
			switch(msg.what){
			case 1:
				closeDialog();
				try {
					JSONArray jsonArray = JSONObject.parseObject((String) msg.obj).getJSONArray("posts");
					list.clear();
					for (int i = 0;i<jsonArray.size();i++) {
						JSONObject postsObject = jsonArray.getJSONObject(i);
						Post post = EntityBuilder.buildPost(postsObject);
						list.add(post);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
				break;
			case 10000:
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				if(jsonObject != null){
					JSONObject userObject = jsonObject.getJSONObject("user");
					if(userObject != null){
						User user = EntityBuilder.buildUser(userObject);
						String tokenString = user.getJwtToken();
						String result = app_id + "/jwttoken:"+ tokenString;
						String baseToken = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
						KF5Application.getInstance().setBaseString(baseToken);
						KF5Application.getInstance().setUser(user);
					}else{
						closeDialog();
						new MessageBox(HelpCenterTypeChildActivity.this).setTitle("温馨提示").setMessage(jsonObject.getString("message")).setButton1("确定", null).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Compares the clicked view with the stored fields by identity, so a view left unbound in
		// initWidgets never matches.
		if(v == imgBack){
			finish();
		}else if(v == tvConnectUs){
			startActivity(new Intent(this,FeedBackActivity.class));
		}else if(v == reminderLayout){
			// Swaps the reminder bar for the search box, focuses it and opens the keyboard;
			// searchContent swaps them back.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(HelpCenterTypeChildActivity.this, etSearchContent);
		}else if(v == imgDeleteContent){
			etSearchContent.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter, whose data is the shared list, so the row maps
		// straight to a Post.
		Post post = adapter.getItem(position);
		Intent intent = new Intent();
		// The details screen receives the post's id and title as extras, the same keys this screen
		// reads from its own intent.
		intent.putExtra("id", post.getId());
		intent.putExtra("title", post.getTitle());
		intent.setClass(this, HelpCenterTypeDetailsActivity.class);
		startActivity(intent);
	}
}
