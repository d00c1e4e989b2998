/*
 * Shows the manager's avatar, name and mobile number from a BrokersBean passed in the intent. It
 * opens screens to change the avatar, the name or the password. It registers on EventBus in
 * onCreate and unregisters in onDestroy. While registered, a posted BrokersBean replaces the shown
 * data and a posted UploadImgBean reloads the avatar. The name row opens UpdateNameActivity with
 * type 1 and no doctorBean; on success that screen posts the updated BrokersBean back here.
 */
package com.meldenor.app2.activity.ui.brokers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.ChangePasswordActivity;
import com.meldenor.app2.activity.ui.IconDetailsActivity;
import com.meldenor.app2.activity.ui.UpdateNameActivity;
import com.meldenor.app2.json.bean.BrokersBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class BrokersAccountDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton ib_back;

	private CircleImageView account_image_header;
	private BrokersBean brokersBean;
	private TextView tv_title;
	public static final String LOG_TAG = "BrokersAccountDetailsActivity";
	/**
	 * Reused by every click that opens another screen.
	 */
	private Intent intent;
	/**
	 * Shared by all instances and created on first use by getOptions.
	 */
	private static DisplayImageOptions options;// 显示图片的配置
	private RelativeLayout layout_update_pwd;// 修改密码
	private RelativeLayout layout_brokers_name;
	private TextView tv_brokers_name;
	private TextView tv_phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_brokersaccount_details);
		// The bus delivers events to the onEventMainThread methods by their parameter type until
		// the unregister in onDestroy.
		EventBus.getDefault().register(this);
		findViewById();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.str_individualcenter));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		account_image_header = (CircleImageView) findViewById(R.id.account_image_header);
		layout_update_pwd = (RelativeLayout) findViewById(R.id.layout_update_pwd);
		layout_brokers_name = (RelativeLayout) findViewById(R.id.layout_brokers_name);
		tv_brokers_name = (TextView) findViewById(R.id.tv_brokers_name);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
	}

	@Override
	protected void initView() {
		// The intent must be read first, because initViewInfo draws from brokersBean.
		getIntentData();
		initViewInfo();
	}

	public void getIntentData() {
		if (getIntent() != null) {
			brokersBean = (BrokersBean) getIntent().getSerializableExtra(
					"brokersBean");
		}
	}

	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		layout_update_pwd.setOnClickListener(this);
		layout_brokers_name.setOnClickListener(this);
		account_image_header.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.account_image_header:
			// The avatar may be changed only when change_avatar is 1; any other value shows the
			// update prompt instead.
			if (brokersBean.getChange_avatar() == 1) {
				intent = new Intent(this, IconDetailsActivity.class);
				intent.putExtra("brokersBean", brokersBean);
				startActivity(intent);
			} else {
				ToastUtils.showMessage(getString(R.string.str_update_prompt),
						getApplicationContext());
			}
			break;
		case R.id.layout_brokers_name:
			// No doctorBean is added, so UpdateNameActivity saves the manager's name. The shown
			// name goes in as content, so an unchanged name is refused.
			intent = new Intent(this, UpdateNameActivity.class);
			intent.putExtra("content", tv_brokers_name.getText().toString());
			intent.putExtra("type", 1);
			startActivity(intent);
			break;

		case R.id.layout_update_pwd:
			intent = new Intent(this, ChangePasswordActivity.class);
			intent.putExtra("user", "broker");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Does nothing when brokersBean is null. The border is added only for a non-empty avatar, so
	 * the placeholder image shows without one.
	 */
	private void initViewInfo() {
		if (brokersBean != null) {
			ImageLoader.getInstance().displayImage(brokersBean.getAvatar(),
					account_image_header, getOptions());
			if (!"".equals(brokersBean.getAvatar())
					&& brokersBean.getAvatar() != null) {
				account_image_header.setBorderColor(res
						.getColor(R.color.color_header_border));
				account_image_header.setBorderWidth(2);
			}

			tv_brokers_name.setText(brokersBean.getRealname());
			tv_phonenumber.setText(brokersBean.getMobile());
		}
	}

	/**
	 * Replaces the held bean as well as the views, so later clicks pass the updated data on.
	 */
	public void onEventMainThread(BrokersBean brokersBean) {
		this.brokersBean = brokersBean;
		initViewInfo();
	}

	/**
	 * Reloads the avatar from the uploaded image's URL only when the net type is not 0; otherwise
	 * it shows the avatar-refresh-failed message.
	 */
	public void onEventMainThread(UploadImgBean uploadImgBean) {
		if (TUtils.getNetType(this) != 0) {
			ImageLoader.getInstance().displayImage(uploadImgBean.getAvatar(),
					account_image_header, getOptions());
		} else {
			ToastUtils.showMessage("头像刷新失败", this);
		}
	}

	/** 获取图片显示的配置 */
	public static DisplayImageOptions getOptions() {
		// Builds the options on the first call; later calls return the same object.
		if (options == null) {
			initOptions();
		}
		return options;
	}

	/** 初始化图片的配置信息 */
	public static void initOptions() {
		// One placeholder image serves for loading, empty URI and failure. Downloaded images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doctor_image2)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.doctor_image2)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.doctor_image2)// 设置图片加载或解码过程中发生错误显示的图片
				.considerExifParams(true)// 考虑图片的EXIF信息
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过得DisplayImageOption对象
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
