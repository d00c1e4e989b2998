/*
 * Lists the user's feedback tickets from the server, opens one, or starts a new one. onCreate only
 * sets up the views. onResume sends the list request, including on the first display, and the
 * callback refills the list field that RequestAdapter reads before notifying it. Tapping a row
 * passes that ticket's id and title to the details screen, and the new button opens the feedback
 * form.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.Request;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的反馈：列出当前用户提交过的工单（最新的在前），点一条进入回复详情，也可以新建反馈。
 * 每次回到此页都重新加载，新提交的反馈和状态变化随之显示。
 */
public class LookFeedBackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String layoutName = "activity_look_feed_back";
	private ImageView imgBack;
	private TextView tvNew;
	private TextView tvEmpty;
	private ListView listview;
	/**
	 * The callback and the adapter share this list. It is only cleared and refilled, never
	 * replaced, so the adapter always sees the current rows.
	 */
	private List<Request> list = new ArrayList<Request>();
	private RequestAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		if (layoutID > 0) {
			setContentView(layoutID);
			initWidgets();
		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	/** 依次找控件，缺少某个控件时提示并不再继续 */
	private void initWidgets() {
		if (!Utils.hasViews(this, layoutName, new String[][] {{"return_img", "ImageView"}, {"title", "TextView"},
				{"look_feed_back_new", "TextView"}, {"look_feed_back_empty", "TextView"},
				{"look_feed_back_listview", "ListView"}})) {
			return;
		}
		imgBack = (ImageView) findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		((TextView) findViewById(ResourceIDFinder.getResIdID("title"))).setText("我的反馈");
		tvNew = (TextView) findViewById(ResourceIDFinder.getResIdID("look_feed_back_new"));
		tvNew.setOnClickListener(this);
		tvEmpty = (TextView) findViewById(ResourceIDFinder.getResIdID("look_feed_back_empty"));
		listview = (ListView) findViewById(ResourceIDFinder.getResIdID("look_feed_back_listview"));
		adapter = new RequestAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// The dialog is set up once here and reused by every later load.
		initDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing layout or view leaves listview null, so no request is sent and the callback
		// never touches missing views.
		if (listview != null) {
			loadRequests();
		}
	}

	private void loadRequests() {
		showDialog("正在加载...");
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getOrderList(), new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus status) {
				closeDialog();
				if (status.getErrorStatus() != 0) {
					showMessage(status.getMessage());
					return;
				}
				JSONArray array = status.getJsonObject().getJSONArray("requests");
				// The list is cleared only after a successful response, so a failed reload keeps
				// the earlier rows on screen.
				list.clear();
				// A missing requests array leaves the list empty, and the empty view then shows.
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						list.add(EntityBuilder.buildRequest(object));
					}
				}
				adapter.notifyDataSetChanged();
				// The empty view is attached only after data arrives, so its text does not appear
				// while the first load is running.
				listview.setEmptyView(tvEmpty);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvNew) {
			// Returning from the feedback form goes through onResume, which reloads the list with
			// the new entry.
			startActivity(new Intent(this, FeedBackActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header views are added, so position indexes list directly.
		Request request = adapter.getItem(position);
		Intent intent = new Intent(this, FeedBackDetailsActivity.class);
		intent.putExtra("id", request.getId());
		intent.putExtra("title", request.getTitle());
		startActivity(intent);
	}

	/** 工单状态的中文名，未知状态原样显示 */
	private static String statusName(String status) {
		// Status keys are compared exactly. An unknown key is shown as it is, and null passes
		// through and shows as empty text.
		if ("new".equals(status)) {
			return "新建";
		} else if ("open".equals(status)) {
			return "处理中";
		} else if ("pending".equals(status)) {
			return "待您回复";
		} else if ("solved".equals(status)) {
			return "已解决";
		} else if ("closed".equals(status)) {
			return "已关闭";
		}
		return status;
	}

	/** 每行是反馈内容、提交时间和状态 */
	private class RequestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Request getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused, and every text field is rewritten each time,
			// so no text from an earlier item stays.
			if (convertView == null) {
				convertView = LayoutInflater.from(LookFeedBackActivity.this)
						.inflate(ResourceIDFinder.getResLayoutID("look_feed_back_item"), parent, false);
			}
			Request request = getItem(position);
			((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("look_feed_back_item_content")))
					.setText(request.getDescription());
			((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("look_feed_back_item_time")))
					.setText(request.getCreated_at());
			((TextView) convertView.findViewById(ResourceIDFinder.getResIdID("look_feed_back_item_status")))
					.setText(statusName(request.getStatus()));
			return convertView;
		}
	}
}
