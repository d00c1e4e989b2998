/*
 * Shows a help center: a list of categories loaded from the server, plus a keyword search that
 * swaps that list for a list of matching posts. onCreate inflates the layout and then calls
 * initWidgets, which binds every view in a fixed chain and starts the category load, and then
 * initData, which creates the category list and adapter and shows the loading dialog. If no
 * encoded token is stored yet, a login POST runs first and the category GET follows only after it
 * succeeds. Network callbacks and the Handler both fill the shared lists, notify the adapters and
 * close the shared progress dialog. Taps on either list open a category screen or a post detail
 * screen.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.adapter.PostAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Category;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class HelpCenterActivity extends Activity implements View.OnClickListener{
	private ImageView imgBack;
	private TextView title;
	private ListView listview;
	/**
	 * Category rows for the main list. It is created in initData, after initWidgets has already
	 * sent the category request, and every response path appends to it.
	 */
	private List<Category> list;
	private HelpCenterAdapter adapter;
	private TextView tvConnectUs;
	private ProgressDialogView dialog;
	private EditText etSearchContent;
	private ImageView imgDeleteContent;
	/**
	 * Created eagerly because initWidgets wraps it in postAdapter before initData runs. Each
	 * search clears it and refills it.
	 */
	private List<Post> postsList = new ArrayList<Post>();
	private ListView searchListView;
	private RelativeLayout searchContentLayout;
	private LinearLayout reminderLayout;
	private PostAdapter postAdapter;
	/**
	 * Set only in the login branch of initWidgets. It is the prefix of the string that gets
	 * Base64-encoded with the JWT token.
	 */
	private String app_id;
	
	private static final String layoutName = "activity_help_center";

	/**
	 * Handles three message codes. Code 1 appends categories, code 10000 stores a logged-in user,
	 * and any other code returns at once. Codes 1 and 2 break out of the switch instead of
	 * returning.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeDialog();
				try {
					// A JSONException here is swallowed, so a malformed payload leaves the list
					// unchanged. The dialog is already closed by then.
					JSONArray array = JSONObject.parseObject((String) msg.obj).getJSONArray("categories");
					if(array != null) {
						for (int i = 0; i < array.size(); i++) {
							JSONObject jsonObj = array.getJSONObject(i);
							Category categories = EntityBuilder.buildCategory(jsonObj);
							list.add(categories);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
				}
				break;
			case 2:
				break;
			case 10000:
				try {
					JSONObject object = JSONObject.parseObject(msg.obj.toString());
					if(object != null) {
						JSONObject jsonObject = object.getJSONObject("user");
						if(jsonObject != null) {
							User user = EntityBuilder.buildUser(jsonObject);
							String token = user.getJwtToken();
							// With app_id "a1" and token "t" the encoded input is "a1/jwttoken:t".
							// NO_WRAP keeps the Base64 result on one line with no trailing
							// newline.
							String base = app_id+"/jwttoken:"+token;
							String encode = Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
							KF5Application.getInstance().setBaseString(encode);
							KF5Application.getInstance().setUser(user);
							// On success the dialog is left open and nothing is loaded. Only the
							// error path below closes it and shows the server's "message" field.
							return;
						}
						closeDialog();
						new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(object.getString("message")).setButton1("确定",null).show();
					}
				} catch (JSONException e) {
				}
				return;
			default:
				return;
			}
			// messages 1 and 2 both go on to read search results from the payload
			closeDialog();
			// This is reached for code 1 as well, so a payload carrying both "categories" and
			// "posts" fills both lists. Here a parse failure is not caught.
			JSONObject object = JSONObject.parseObject((String) msg.obj);
			if(object != null){
				JSONArray array = object.getJSONArray("posts");
				if(array != null) {
					listview.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					// Clearing first makes each result set replace the previous one rather than
					// append to it.
					postsList.clear();
					for (int i = 0; i < array.size(); i++) {
						JSONObject postObject = array.getJSONObject(i);
						Post post = EntityBuilder.buildPost(postObject);
						postsList.add(post);
					}
					postAdapter.notifyDataSetChanged();
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which the layout check below guarantees.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// getResLayoutID returns a positive id only when the named layout exists. Otherwise no
		// views are bound and nothing is loaded.
		if(layoutID > 0) {
			setContentView(layoutID);
			initWidgets();
			initData();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else {
			Toast.makeText(this,"名为："+layoutName+"的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void initWidgets() {
		// The adapter is built before any view lookup so that the search list can be attached to
		// it as soon as it is found.
		postAdapter = new PostAdapter(postsList,HelpCenterActivity.this);
		int etSearchContentID = ResourceIDFinder.getResIdID("search_content_edittext");
		if(etSearchContentID == 0) {
			Utils.showIDToast(this, layoutName, "search_content_edittext", "EditText");
		}else {
			etSearchContent = (EditText) findViewById(etSearchContentID);
			etSearchContent.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacting only on ACTION_UP runs the search once per Enter press instead of
					// on both the down and up events.
					if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
						// TextUtils.equals(x, null) is true only when x is null. The trim check
						// sends whitespace-only input to the empty case, which also wipes the
						// spaces from the field.
						if(TextUtils.equals(etSearchContent.getText().toString(), null) || TextUtils.equals(etSearchContent.getText().toString().trim(), "")) {
							etSearchContent.setText("");
							Toast.makeText(HelpCenterActivity.this, "请输入搜索内容...", Toast.LENGTH_LONG).show();
						}else{
							Utils.hideSoftInput(HelpCenterActivity.this, etSearchContent);
							searchContent();
						}
					}
					// Returning false leaves the key event unconsumed, so the EditText still
					// receives Enter.
					return false;
				}
			});
			int searchListViewID = ResourceIDFinder.getResIdID("help_center_search_listview");
			if(searchListViewID == 0) {
				Utils.showIDToast(HelpCenterActivity.this, layoutName, "help_center_search_listview", "ListView");
			}else{
				searchListView = (ListView) findViewById(searchListViewID);
				searchListView.setAdapter(postAdapter);
				searchListView.setOnItemClickListener(new ItemClick(searchListView.getId()));
				// Scrolling either list hides the keyboard.
				searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						Utils.hideSoftInput(HelpCenterActivity.this, etSearchContent);
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
				// Each lookup runs only when the previous id resolved. The first missing id shows
				// a toast and skips every later binding, including the category request inside the
				// innermost branch.
				int listViewID = ResourceIDFinder.getResIdID("help_center_listview");
				if(listViewID == 0) {
				Utils.showIDToast(this, layoutName, "help_center_listview", "ListView");
				}else {
					listview = (ListView) findViewById(listViewID);
					listview.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							Utils.hideSoftInput(HelpCenterActivity.this, etSearchContent);
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {

						}
					});
					int tvConnectUsID = ResourceIDFinder.getResIdID("help_center_connect_us");
					if(tvConnectUsID == 0) {
						Utils.showIDToast(this, layoutName, "help_center_connect_us", "TextView");
					}else {
						tvConnectUs = (TextView) findViewById(tvConnectUsID);
						tvConnectUs.setOnClickListener(this);
						int imgBackID = ResourceIDFinder.getResIdID("return_img");
						if(imgBackID == 0) {
							Utils.showIDToast(this, layoutName, "return_img", "ImageView");
						}else {
							imgBack = (ImageView) findViewById(imgBackID);
							imgBack.setOnClickListener(this);
							int reminderLayoutID = ResourceIDFinder.getResIdID("serch_reminder_layout");
							if(reminderLayoutID == 0) {
								Utils.showIDToast(this, layoutName, "serch_reminder_layout", "LinearLayout");
							}else {
								reminderLayout = (LinearLayout) findViewById(reminderLayoutID);
								reminderLayout.setOnClickListener(this);
								int searchContentLayoutID = ResourceIDFinder.getResIdID("search_layout_content");
								if(searchContentLayoutID == 0) {
									Utils.showIDToast(this, layoutName, "search_layout_content", "RelativeLayout");
								}else {
									searchContentLayout = (RelativeLayout) findViewById(searchContentLayoutID);
									int imgDeleteContentID = ResourceIDFinder.getResIdID("img_delete_content");
									if(imgDeleteContentID == 0) {
										Utils.showIDToast(this, layoutName, "img_delete_content", "ImageView");
									}else {
										imgDeleteContent = (ImageView) findViewById(imgDeleteContentID);
										imgDeleteContent.setOnClickListener(this);
										int titleID = ResourceIDFinder.getResIdID("title");
										if(titleID == 0) {
											Utils.showIDToast(this, layoutName, "title", "TextView");
										}else {
											title = (TextView) findViewById(titleID);
											title.setText(getString(ResourceIDFinder.getResStringID("area_list")));
											// An encoded token that is null or empty means the
											// user must be logged in first. Any other value goes
											// straight to the category request in the else branch.
											if(TextUtils.equals(KF5Application.getInstance().getBaseString(),null) || TextUtils.equals(KF5Application.getInstance().getBaseString(), "")){

												UserInfo userInfo = KF5Application.getInstance().getPerson();

												// When no UserInfo is stored, nothing is requested
												// and the dialog shown by initData is closed.
												if(userInfo != null) {
													app_id = userInfo.getApp_id();
													// A TreeMap keeps the parameters sorted by key:
													// appid, email, password.
													TreeMap<String,String> treeMap = new TreeMap<String,String>();
													treeMap.put("email", userInfo.getEmail());
													treeMap.put("password", userInfo.getPassword());
													treeMap.put("appid",userInfo.getApp_id());

													// A success status without a "user" object makes no
													// category request, and the dialog stays open.
													NetCloud.INSTANCE.sendPostRequest(HelpCenterActivity.this, SDKInterface.getUser(), HttpParamsUtils.getParams(treeMap), new DataLoadListener() {

														@Override
														public void onLoadData(MessageStatus status) {
															if(status.getErrorStatus() == 0) {
																try {
																	JSONObject object = status.getJsonObject();
																	if(object != null) {
																		JSONObject jsonObject = object.getJSONObject("user");
																		if(jsonObject != null) {
																			User user = EntityBuilder.buildUser(jsonObject);
																			String token = user.getJwtToken();
																			String base = app_id+"/jwttoken:"+token;
																			String encode = Base64.encodeToString(base.getBytes(), Base64.NO_WRAP);
																			KF5Application.getInstance().setBaseString(encode);
																			KF5Application.getInstance().setUser(user);
																			// The category request is chained here, so it starts
																			// only after the token string and the user have been
																			// stored.
																			NetCloud.INSTANCE.sendGetRequest(HelpCenterActivity.this, SDKInterface.getCateGories(), new DataLoadListener() {

																				@Override
																				public void onLoadData(MessageStatus status) {
																					// On a failed category request in this branch, the
																					// dialog is closed and the server message is shown.
																					if(status.getErrorStatus() == 0){
																						HelpCenterActivity.this.closeDialog();
																						try {
																							JSONObject object = status.getJsonObject();
																							if(object != null) {
																								JSONArray array = object.getJSONArray("categories");
																								if(array != null) {
																									for (int i = 0; i < array.size(); i++) {
																										JSONObject jsonObj = array.getJSONObject(i);
																										Category categories = EntityBuilder.buildCategory(jsonObj);
																										list.add(categories);
																									}
																									adapter.notifyDataSetChanged();
																								}
																							}
																						} catch (JSONException e) {
																						}

																					}else{
																						HelpCenterActivity.this.closeDialog();
																						new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定",null).show();
																					}
																				}
																			});
																		}
																	}
																} catch (JSONException e) {
																}
															}else{
																HelpCenterActivity.this.closeDialog();
																new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定",null).show();
															}
														}
													});
												}else{
													HelpCenterActivity.this.closeDialog();
												}
											}else {
												// This is the path for an already stored token: one
												// GET, then the same category parsing as the login
												// path.
												NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getCateGories(), new DataLoadListener() {

													@Override
													public void onLoadData(MessageStatus status) {
														if(status.getErrorStatus() == 0){
															HelpCenterActivity.this.closeDialog();

															JSONObject object = status.getJsonObject();
															try {
																if(object != null) {
																	JSONArray array = object.getJSONArray("categories");
																	if(array != null) {
																		for (int i = 0; i < array.size(); i++) {
																			JSONObject jsonObj = array.getJSONObject(i);
																			Category categories = EntityBuilder.buildCategory(jsonObj);
																			list.add(categories);
																		}
																		adapter.notifyDataSetChanged();
																	}
																}
															} catch (JSONException e) {
															}
														}else{
															HelpCenterActivity.this.closeDialog();
															new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定",null).show();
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

	/**
	 * The dialog is created lazily and reused. If it is already showing, the new text is ignored.
	 */
	public void showDialog(String content){
		if(dialog == null){
			dialog = new ProgressDialogView(this);
		}
		if(!dialog.isShowing()){
			dialog.show();
			dialog.setText(content);
		}
	}

	/**
	 * Safe to call repeatedly. Before the first showDialog it does nothing.
	 */
	public void closeDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	/**
	 * This runs after initWidgets has already sent its requests, so the dialog and list exist only
	 * by the time the callbacks run. Calling it when the chain stopped early leaves listview
	 * unset.
	 */
	private void initData() {
		showDialog("正在加载...");
		list = new ArrayList<Category>();
		adapter = new HelpCenterAdapter(list, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ItemClick(listview.getId()));
	}

	/**
	 * Binds to a view id instead of a ListView. onItemClick routes by comparing that id with each
	 * list's id at click time.
	 */
	private class ItemClick implements AdapterView.OnItemClickListener{

		private int view_id;
		public ItemClick(int view_id) {
			this.view_id = view_id;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A category row opens the category screen, passing the category's id and title as
			// "id" and "title" extras.
			if(view_id == listview.getId()) {
				Intent intent = new Intent();
				Category categories = adapter.getItem(position);
				intent.putExtra("id", categories.getId());
				intent.putExtra("title", categories.getTitle());
				intent.setClass(HelpCenterActivity.this, HelpCenterTypeActivity.class);
				startActivity(intent);
			}else if(view_id == searchListView.getId()) {
				Intent intent = new Intent();
				Post post = postAdapter.getItem(position);
				intent.putExtra("id", post.getId());
				intent.putExtra("title", post.getTitle());
				intent.setClass(HelpCenterActivity.this, HelpCenterTypeDetailsActivity.class);
				startActivity(intent);
			}

		}
	}
	@Override
	public void onClick(View v) {
		// The views are compared by identity, since all four share this listener.
		if(v == imgBack) {
			finish();
		}else if(v == tvConnectUs) {
			startActivity(new Intent(HelpCenterActivity.this,FeedBackActivity.class));
		}else if(v == reminderLayout) {
			// Tapping the reminder swaps it for the search box, then focuses the box and opens the
			// keyboard. searchContent swaps them back.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(HelpCenterActivity.this, etSearchContent);
		}else if(v == imgDeleteContent) {
			etSearchContent.setText("");
		}
	}

	/**
	 * 搜索
	 */
	private void searchContent(){
		// The search box is collapsed back to the reminder before the request is sent.
		reminderLayout.setVisibility(View.VISIBLE);
		searchContentLayout.setVisibility(View.GONE);
		// The query is trimmed and URL-encoded, so "reset password" is sent as
		// "query=reset+password" appended to the base search URL. The search list is shown only
		// when the reply has a "posts" array; otherwise the category list stays visible.
		NetCloud.INSTANCE.sendGetRequest(HelpCenterActivity.this,SDKInterface.getSearchPostsList()+"query"+"="+  URLEncoder.encode(etSearchContent.getText().toString().trim()), new DataLoadListener() {

			@Override
			public void onLoadData(MessageStatus status) {
				if(status.getErrorStatus() == 0) {
					JSONObject object = status.getJsonObject();
					closeDialog();
					if(object != null){
						JSONArray array = object.getJSONArray("posts");
						if(array != null) {
							listview.setVisibility(View.GONE);
							searchListView.setVisibility(View.VISIBLE);
							postsList.clear();
							for (int i = 0; i < array.size(); i++) {
								JSONObject aboutObject = array.getJSONObject(i);
								Post post = EntityBuilder.buildPost(aboutObject);
								postsList.add(post);
							}
							postAdapter.notifyDataSetChanged();
						}
					}
				}else {
					closeDialog();
					new MessageBox(HelpCenterActivity.this).setTitle("温馨提示").setMessage(status.getMessage()).setButton1("确定", null).show();
				}
			}
		});
		// The field is cleared only after the URL has been built from its text, so the query is
		// not lost.
		etSearchContent.setText("");
		// The dialog opens after the request is dispatched, and every callback path closes it.
		showDialog("正在加载...");
	}
}
