/*
 * Shows one help document fetched from the server. onCreate resolves the layout by name through
 * ResourceIDFinder and checks that every needed view exists. Only then does it start the request,
 * so the callback can rely on the view fields being set. The GET request carries the intent's id,
 * and the response's post object becomes a Post whose title, time and body fill the three text
 * views.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.Post;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;

/**
 * 一篇帮助文档：按 "id" 取文档，显示标题、发布时间和正文（HTML）；页头用 "title"。
 */
public class HelpCenterTypeDetailsActivity extends BaseActivity implements View.OnClickListener {

	private static final String layoutName = "activity_help_center_type_details";
	private ImageView imgBack;
	private TextView tvPostTitle;
	private TextView tvTime;
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// A layout id of zero or less means the name did not resolve; the screen then stays empty
		// and only a toast is shown.
		if (layoutID > 0) {
			setContentView(layoutID);
			if (initWidgets()) {
				// The request is sent only after every view is found, because the callback writes
				// into them.
				loadPost();
			}
		} else {
			Toast.makeText(this, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_SHORT).show();
		}
	}

	/** 依次找控件，缺少某个控件时提示并返回 false */
	private boolean initWidgets() {
		if (!Utils.hasViews(this, layoutName, new String[][] {{"return_img", "ImageView"}, {"title", "TextView"},
				{"details_title", "TextView"}, {"details_time", "TextView"}, {"details_content", "TextView"}})) {
			return false;
		}
		imgBack = (ImageView) findViewById(ResourceIDFinder.getResIdID("return_img"));
		imgBack.setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(ResourceIDFinder.getResIdID("title"))).setText(TextUtils.isEmpty(title) ? "文档详情" : title);
		tvPostTitle = (TextView) findViewById(ResourceIDFinder.getResIdID("details_title"));
		tvTime = (TextView) findViewById(ResourceIDFinder.getResIdID("details_time"));
		tvContent = (TextView) findViewById(ResourceIDFinder.getResIdID("details_content"));
		// LinkMovementMethod makes links in the HTML body clickable.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		return true;
	}

	private void loadPost() {
		initDialog();
		showDialog("正在加载...");
		NetCloud.INSTANCE.sendGetRequest(this, SDKInterface.getDocumentDetail(getIntent().getStringExtra("id")), new DataLoadListener() {
			@Override
			public void onLoadData(MessageStatus status) {
				closeDialog();
				// The post object is read only on success. A success without it is reported as a
				// missing document, while a failure shows the server's message.
				JSONObject object = status.getErrorStatus() == 0 ? status.getJsonObject().getJSONObject("post") : null;
				if (object == null) {
					showMessage(status.getErrorStatus() == 0 ? "文档不存在" : status.getMessage());
					return;
				}
				Post post = EntityBuilder.buildPost(object);
				tvPostTitle.setText(post.getTitle());
				tvTime.setText(post.getCreate_at());
				// A null body shows empty text instead of being passed to Html.fromHtml.
				tvContent.setText(post.getContent() == null ? "" : Html.fromHtml(post.getContent()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view given this listener.
		if (v == imgBack) {
			finish();
		}
	}
}
