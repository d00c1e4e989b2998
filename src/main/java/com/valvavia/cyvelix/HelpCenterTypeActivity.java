/*
 * Shows help-center forum categories and lets the user search posts. onCreate resolves the layout
 * and every view by resource name, wires the listeners, then initData loads forums. It loads
 * either the category whose id came in the intent or, at top level, the full list, first making
 * sure a Base64 JWT credential sits in the application singleton and logging in with the stored
 * user if it does not. Forum results fill list through adapter, and search results fill postList
 * through postAdapter and swap which list view is visible. Tapping either list starts another
 * screen with the item's "id" and "title" extras, the same extras this screen reads.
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
import android.view.WindowManager;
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
import com.cyvelix.adapter.ForumAdapter;
import com.cyvelix.adapter.PostAdapter;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.Forum;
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

/**
 * 帮助中心分类
 */
@SuppressWarnings("deprecation")
public class HelpCenterTypeActivity extends Activity implements OnClickListener{
	/**
	 * The layout is looked up by this name through ResourceIDFinder rather than a generated R
	 * constant, so a missing layout is caught at run time in onCreate.
	 */
	private static final String layoutName = "activity_help_center";
	private ListView listview, searchListView;
	private ForumAdapter adapter;
	/**
	 * Backing list for adapter, created in initData. Every loader clears and refills it in place
	 * and then calls notifyDataSetChanged, so the adapter keeps the same list object.
	 */
	private List<Forum> list;
	private TextView tvConnectUs;
	private ImageView imgBack;
	private LinearLayout reminderLayout;
	private RelativeLayout searchContentLayout;
	private ImageView imgDeleteContent;
	private EditText etSearchContent;
	private ProgressDialogView dialog;
	/**
	 * Search results shown by postAdapter in searchListView. Like list, it is refilled in place
	 * rather than replaced.
	 */
	private List<Post> postList = new ArrayList<Post>();
	private PostAdapter postAdapter;
	private TextView tvTitle;
	/**
	 * Set only in the login branch of initData. It forms the prefix of the credential string built
	 * from the returned JWT.
	 */
	private String app_id;
	/**
	 * Main-thread handler. Message 1 parses a forums array, 2 parses a posts array, and 10000
	 * parses a login response. In each case msg.obj carries the raw JSON text.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeDialog();
				try {
					JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
					JSONArray jsonArray = jsonObject.getJSONArray("forums");
					list.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Forum forum = EntityBuilder.buildForum(object);
						list.add(forum);
					}
					// No break follows, so case 1 continues into case 2 and the same string is
					// parsed again for a "posts" array.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
				// 继续解析文档列表
			case 2:
				// A response without "posts" leaves both list views as they were. Only when the
				// array exists does the screen switch to the search list.
				closeDialog();
				try {
					JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
					if (jsonObject != null) {
						// 获取文档列表
						JSONArray array = jsonObject.getJSONArray("posts");
						if (array != null) {
							listview.setVisibility(View.GONE);
							searchListView.setVisibility(View.VISIBLE);
							postList.clear();
							for (int i = 0; i < array.size(); i++) {
								JSONObject object = array.getJSONObject(i);
								Post posts = EntityBuilder.buildPost(object);
								postList.add(posts);
							}
							postAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
				}
				break;

			case 10000:
				// 登录成功获取到token
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				// Unlike the login callback in initData, this branch stores the credential and
				// user but does not request the forum list afterward.
				if(jsonObject!=null) {
					JSONObject userJSONObject = jsonObject.getJSONObject("user");
					if(userJSONObject != null) {
						User user = EntityBuilder.buildUser(userJSONObject);
						String token = user.getJwtToken();
						// For example, an app_id of "abc" and a token of "xyz" give
						// "abc/jwttoken:xyz", which is then Base64-encoded with NO_WRAP so the
						// result has no line breaks.
						token = app_id + "/jwttoken:" + token;
						String baseString = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
						KF5Application.getInstance().setBaseString(baseString);
						KF5Application.getInstance().setUser(user);
					}else {
						closeDialog();
						new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示").setMessage(jsonObject.getString("message")).setButton1("确定", null).show();
					}
				}
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is why it comes ahead
		// of the layout lookup.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before any getResLayoutID or getResIdID call, since those lookups depend on it.
		ResourceIDFinder.init(this);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// If the layout is not found, only a toast is shown and the screen is left without
		// content, widgets or data.
		if (layoutID > 0) {
			setContentView(layoutID);
			initWidgets();
			initData();
			// 输入法弹出时调整布局大小
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n" + "亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化UI
	 */
	private void initWidgets() {

		// Each view is resolved only after the previous one was found. The first missing ID shows
		// a toast and stops the chain, so every field after it stays null.
		int etSearchContentID = ResourceIDFinder.getResIdID("search_content_edittext");
		if (etSearchContentID == 0) {
			Utils.showIDToast(HelpCenterTypeActivity.this, layoutName, "search_content_edittext", "EditText");
		} else {
			etSearchContent = (EditText) findViewById(etSearchContentID);
			etSearchContent.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Filtering on ACTION_UP makes one Enter press trigger a single search instead
					// of firing on both key down and key up.
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
						// Whitespace-only input such as "   " trims to "", so the field is cleared
						// and a toast asks for text instead of sending a request.
						if (TextUtils.equals(etSearchContent.getText().toString(), null) || TextUtils.equals(etSearchContent.getText().toString().trim(), "")) {
							etSearchContent.setText("");
							Toast.makeText(HelpCenterTypeActivity.this,"请输入搜索内容...", Toast.LENGTH_LONG).show();
						} else {
							// 隐藏软键盘
							Utils.hideSoftInput(HelpCenterTypeActivity.this, etSearchContent);
							searchContent();
						}
					}
					// Returning false lets the EditText go on with its default key handling.
					return false;
				}
			});
			int searchListViewID = ResourceIDFinder.getResIdID("help_center_search_listview");
			if (searchListViewID == 0) {
				Utils.showIDToast(HelpCenterTypeActivity.this, layoutName, "help_center_search_listview", "ListView");
			} else {
				searchListView = (ListView) findViewById(searchListViewID);
				// Scrolling either list hides the soft keyboard so it does not cover the results.
				searchListView.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// 隐藏软键盘
						Utils.hideSoftInput(HelpCenterTypeActivity.this, etSearchContent);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

					}
				});
				int listViewID = ResourceIDFinder.getResIdID("help_center_listview");
				if (listViewID == 0) {
					Utils.showIDToast(HelpCenterTypeActivity.this, layoutName, "help_center_listview", "ListView");
				} else {
					listview = (ListView) findViewById(listViewID);

					listview.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// 隐藏软键盘
							Utils.hideSoftInput(HelpCenterTypeActivity.this, etSearchContent);
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

						}
					});
					int tvConnectUsID = ResourceIDFinder.getResIdID("help_center_connect_us");
					if (tvConnectUsID == 0) {
						Utils.showIDToast(HelpCenterTypeActivity.this,layoutName, "help_center_connect_us", "TextView");
					} else {
						tvConnectUs = (TextView) findViewById(tvConnectUsID);
						tvConnectUs.setOnClickListener(this);

						int imgBackID = ResourceIDFinder.getResIdID("return_img");
						if (imgBackID == 0) {
							Utils.showIDToast(HelpCenterTypeActivity.this,layoutName, "return_img", "ImageView");
						} else {
							imgBack = (ImageView) findViewById(imgBackID);
							imgBack.setOnClickListener(this);

							int reminderLayoutID = ResourceIDFinder.getResIdID("serch_reminder_layout");
							if (reminderLayoutID == 0) {
								Utils.showIDToast(HelpCenterTypeActivity.this,layoutName, "serch_reminder_layout", "LinearLayout");
							} else {
								reminderLayout = (LinearLayout) findViewById(reminderLayoutID);
								reminderLayout.setOnClickListener(this);

								int searchContentLayoutID = ResourceIDFinder.getResIdID("search_layout_content");
								if (searchContentLayoutID == 0) {
									Utils.showIDToast(HelpCenterTypeActivity.this,layoutName, "search_layout_content","RelativeLayout");
								} else {
									searchContentLayout = (RelativeLayout) findViewById(searchContentLayoutID);

									int imgDeleteContentID = ResourceIDFinder.getResIdID("img_delete_content");
									if (imgDeleteContentID == 0) {
										Utils.showIDToast(	HelpCenterTypeActivity.this,layoutName, "img_delete_content","ImageView");
									} else {
										imgDeleteContent = (ImageView) findViewById(imgDeleteContentID);
										imgDeleteContent.setOnClickListener(this);

										int titleID = ResourceIDFinder.getResIdID("title");
										if (titleID == 0) {
											Utils.showIDToast(HelpCenterTypeActivity.this,layoutName, "title", "TextView");
										} else {
											tvTitle = (TextView) findViewById(titleID);
											// The title extra is set by ItemClick when a category
											// is opened. At top level it is absent and the default
											// title is used.
											if(!TextUtils.equals(getIntent().getStringExtra("title"),null)) {
												tvTitle.setText(getIntent().getStringExtra("title"));
											}else {
												tvTitle.setText("文档分类");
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
	 * 显示dialog
	 * 
	 */
	public void showDialog(String content) {
		// The dialog is created lazily and then reused on every later call.
		if (dialog == null) {
			dialog = new ProgressDialogView(this);
		}
		// Text is set only when the dialog is newly shown. A call while it is already visible
		// leaves the old text in place.
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setText(content);
		}
	}

	/**
	 * 关闭dialog
	 * 
	 */
	public void closeDialog() {
		// Safe to call before showDialog ever ran, because it does nothing when no dialog has been
		// created.
		if (dialog != null) {
			 
			dialog.dismiss();
		}
	}
	/**
	 * 请求服务器
	 */
	private void initData() {
		// Shown before any request; the callbacks close it.
		showDialog("正在加载...");
		// The list and adapter are set up before any request is sent, because the callbacks below
		// clear and fill them.
		list = new ArrayList<Forum>();
		adapter = new ForumAdapter(list, this);
		listview.setAdapter(adapter);// 列表页
		listview.setOnItemClickListener(new ItemClick(listview.getId()));
		// An "id" extra means this screen shows one category's forums. Without it, the screen
		// lists all forums after checking for a credential.
		if(!TextUtils.equals(getIntent().getStringExtra("id"), null)) {
			NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getCategoriesType(getIntent().getStringExtra("id")), new DataLoadListener() {

				@Override
				public void onLoadData(MessageStatus messageStatus) {
					if(messageStatus.getErrorStatus() == 0) {  
						closeDialog();
						try {
							JSONObject jsonObject = messageStatus.getJsonObject();
							if(jsonObject!=null) {
								JSONArray jsonArray = jsonObject.getJSONArray("forums");
								if(jsonArray!=null) {
									list.clear();
									for(int i=0;i<jsonArray.size();i++) {
										JSONObject object = jsonArray.getJSONObject(i);
										Forum forum = EntityBuilder.buildForum(object);
										list.add(forum);
									}
									adapter.notifyDataSetChanged();
								}
								
							}
						} catch (JSONException e) {
						}
					}else {
						closeDialog();
						new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
					}
				}
			});
		}else {
			// A null or empty stored credential means no login has happened yet, so the stored
			// user's email, password and app id are posted to get a JWT.
			if (TextUtils.equals(KF5Application.getInstance().getBaseString(),null) || TextUtils.equals(KF5Application.getInstance().getBaseString(), "")) {
				UserInfo person = KF5Application.getInstance().getPerson();
				if (person != null) {
					app_id = person.getApp_id();
					// TreeMap keeps the parameters sorted by key: appid, email, then password.
					TreeMap<String, String> map = new TreeMap<String, String>();
					map.put("email", person.getEmail());
					map.put("password", person.getPassword());
					map.put("appid", person.getApp_id());
					NetCloud.INSTANCE.sendPostRequest(HelpCenterTypeActivity.this, SDKInterface.getUser(), HttpParamsUtils.getParams(map),new DataLoadListener() {

						@Override
						public void onLoadData(MessageStatus messageStatus) {
							if(messageStatus.getErrorStatus() == 0) {
								try {
									JSONObject jsonObject = messageStatus.getJsonObject();
									if(jsonObject!=null) {
										JSONObject userJSONObject = jsonObject.getJSONObject("user");
										if(userJSONObject != null) {
											User user = EntityBuilder.buildUser(userJSONObject);
											String token = user.getJwtToken();
											token = app_id + "/jwttoken:" + token;
											String baseString = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
											KF5Application.getInstance().setBaseString(baseString);
											KF5Application.getInstance().setUser(user);
											// The forum list is requested only after the
											// credential and user are stored, so that request runs
											// with the new credential.
											sendRequest();
										}else {
											closeDialog();
											new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示").setMessage(jsonObject.getString("message")).setButton1("确定", null).show();
										}
									} 
								} catch (JSONException e) {
								}
							}else {
								closeDialog();
								new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
							}
						}
					});
				}else {
					// With no stored user, the loading dialog is dismissed and the forum list
					// stays empty.
					closeDialog();
				}
			}else {
				sendRequest();
			}
		}
		// The search adapter is attached here no matter which branch ran, so searchContent always
		// has an adapter to refresh.
		postAdapter = new PostAdapter(postList, this);

		searchListView.setAdapter(postAdapter);// 列表页
		searchListView.setOnItemClickListener(new ItemClick(searchListView.getId()));
	}

	/**
	 * Fetches the full forum list and replaces the contents of list. On a nonzero error status it
	 * closes the dialog and shows the server's message instead.
	 */
	private void sendRequest() {
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getFourmsList(), new DataLoadListener() {
			
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				if(messageStatus.getErrorStatus() == 0) {
					closeDialog();
					try {
						JSONObject jsonObject = messageStatus.getJsonObject();
						if(jsonObject!=null) {
							JSONArray jsonArray = jsonObject.getJSONArray("forums");
							list.clear();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Forum forum = EntityBuilder.buildForum(object);
								list.add(forum);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e1) {
					}
				}else {
					closeDialog();
					new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
				}
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		// One listener serves four views and tells them apart by identity, so each must be the
		// same instance stored by initWidgets.
		if (v == imgBack) {
			finish();
		}else if (v == tvConnectUs) {
			Intent intent = new Intent(HelpCenterTypeActivity.this, FeedBackActivity.class);
			startActivity(intent);
		}else if (v == reminderLayout) {
			// Swaps the search prompt for the input box and opens the keyboard on it.
			// searchContent swaps them back.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(HelpCenterTypeActivity.this, etSearchContent);
		}else if (v == imgDeleteContent) {
			etSearchContent.setText("");
		}
	}
	/**
	 * 搜索操作
	 */
	private void searchContent() {
		// Restores the search prompt before the request goes out, hiding the input box again.
		reminderLayout.setVisibility(View.VISIBLE);
		searchContentLayout.setVisibility(View.GONE);
		// The query is trimmed and URL-encoded before being appended. For example, "  a b "
		// becomes "query=a+b" after the search URL.
		NetCloud.INSTANCE.sendGetRequest(HelpCenterTypeActivity.this, SDKInterface.getSearchPostsList()+"query"+"="+ URLEncoder.encode(etSearchContent.getText().toString().trim()), new DataLoadListener() {
			
			@Override
			public void onLoadData(MessageStatus messageStatus) {
				if(messageStatus.getErrorStatus() == 0) {
					closeDialog();
					try {
						JSONObject jsonObject = messageStatus.getJsonObject();
						if(jsonObject!=null) {
							JSONArray jsonArray = jsonObject.getJSONArray("posts");
							if(jsonArray!=null) {
								listview.setVisibility(View.GONE);
								searchListView.setVisibility(View.VISIBLE);
								postList.clear();
								for(int i=0;i<jsonArray.size();i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									Post posts = EntityBuilder.buildPost(object);
									postList.add(posts);
								}
								postAdapter.notifyDataSetChanged();
							} 
						}
					} catch (JSONException e) {
						 
					}
				}else {
					closeDialog();
					new MessageBox(HelpCenterTypeActivity.this).setTitle("温馨提示").setMessage(messageStatus.getMessage()).setButton1("确定", null).show();
				}
			}
		});
		// The field is cleared and the loading dialog shown after the request is sent. The
		// callback's closeDialog dismisses that dialog once results arrive.
		etSearchContent.setText("");
		showDialog("正在加载...");
	}
	/**
	 * ListView的Item onClick事件
	 */
	private class ItemClick implements OnItemClickListener {
		/**
		 * Stores the ID of the list view this listener was created for. Both lists are told apart
		 * by their view IDs, which come from different resource names.
		 */
		private int view_id;

		public ItemClick(int id) {
			view_id = id;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Category rows open the child screen and search rows open the detail screen. Each
			// passes the tapped item's id and title as extras.
			if (view_id == listview.getId()) {
				Intent intent = new Intent();
				Forum forum = adapter.getItem(position);
				intent.putExtra("id", forum.getId());
				intent.putExtra("title", forum.getTitle());
				intent.setClass(HelpCenterTypeActivity.this, HelpCenterTypeChildActivity.class);
				startActivity(intent);
			} else if (view_id == searchListView.getId()) {
				Intent intent = new Intent();
				Post post = postAdapter.getItem(position);
				intent.putExtra("id", post.getId());
				intent.putExtra("title", post.getTitle());
				intent.setClass(HelpCenterTypeActivity.this, HelpCenterTypeDetailsActivity.class);
				startActivity(intent);
			}
		}
	}
	 
}
