/*
 * Shows a dialog pinned to the bottom of the screen, with a grid of share targets built from two
 * parallel arrays: icon drawables and title string ids. The constructors cast the context to
 * Activity, and the ones that take text pull the first URL out of it with extractUrl. When a tap
 * arrives, a caller-supplied item listener takes over entirely. Without one, the built-in handler
 * matches the tapped title against five known share strings, records a count through UmengUtil
 * chosen by type, and starts a WeChat activity, the SMS composer or a QQ share. The dialog is also
 * the IUiListener for QQ results, which it reports with toasts.
 */
package com.meldenor.app2.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.wxapi.WXEntryActivity;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareDialog extends Dialog implements IUiListener {
	/**
	 * Holds the adapter rows, filled by getData with "pic" and "title" keys.
	 */
	private ArrayList<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
	/**
	 * pics[i] pairs with titles[i]. getData loops over pics.length, so titles must be at least as
	 * long as pics.
	 */
	private int[] pics = { R.drawable.weixin, R.drawable.pengyouquan,
			R.drawable.sms, R.drawable.qq, R.drawable.qzone };
	private int[] titles = { R.string.share_weixin_hy,
			R.string.share_weixin_quan, R.string.share_sms, R.string.share_QQ,
			R.string.share_QZone };
	private Activity activity;
	// 分享的内容
	private String shareContent;
	//标题
	private String dialogTitle;
	/**
	 * Holds the first URL found in shareContent, and stays null when there is no text or no match.
	 * It is used as the QQ target URL.
	 */
	String url;
	//统计
	String type="";

	/**
	 * With a caller listener, the built-in share handling is never installed, so shareContent and
	 * url stay null.
	 */
	public ShareDialog(Context context,
			AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		activity = (Activity) context;
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Uses custom icons and titles, and taps still go to the caller's listener.
	 */
	public ShareDialog(Context context,
			AdapterView.OnItemClickListener onItemClickListener, int[] pics,
			int[] titles,String type) {
		super(context);
		this.type=type;
		activity = (Activity) context;
		this.onItemClickListener = onItemClickListener;
		this.pics = pics;
		this.titles = titles;
	}

	/**
	 * Uses the default five targets with the built-in handler, and finds the URL at once.
	 */
	public ShareDialog(Context context, String shareContent,String type) {
		super(context);
		this.type=type;
		activity = (Activity) context;
		this.shareContent = shareContent;
		extractUrl();
	}
	public ShareDialog(Context context,int[] pics,int[] titles, String shareContent,String type) {
		super(context);
		this.type=type;
		activity = (Activity) context;
		this.pics=pics;
		this.titles=titles;
		this.shareContent = shareContent;
		extractUrl();
	}

	/**
	 * The only constructor that sets dialogTitle, which overrides the layout's heading.
	 */
	public ShareDialog(Context context, int[] pics, int[] titles, String dialogTitle, String shareContent, String type) {
		super(context);
		this.type = type;
		this.pics = pics;
		this.titles = titles;
		activity = (Activity) context;
		this.shareContent = shareContent;
		this.dialogTitle = dialogTitle;
		extractUrl();
	}

	public void extractUrl(){
		if(shareContent != null){
			String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
			Pattern pattern = Pattern.compile(regex);
			Matcher m = pattern.matcher(shareContent);
			if (m.find()) {
				url = m.group();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.setWindowAnimations(R.style.dialogAnim);
		Display display = window.getWindowManager().getDefaultDisplay();
		// getData runs here, once per onCreate, and fills the adapter rows.
		final SimpleAdapter simpleAdapter = new SimpleAdapter(activity,
				getData(), R.layout.item_share, new String[] { "pic", "title" },
				new int[] { R.id.iv_icon, R.id.tv_title });
		setContentView(R.layout.layout_dialog_share);
		Rect rect = getScreenRect(activity);
		// Inflates the first grid item outside the grid only to read its icon's layout width for
		// dynamicLayout. This needs at least one entry in pics.
		View item = simpleAdapter.getView(0, null, null);
		ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
		GridView gridView = (GridView) findViewById(R.id.gv_share);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if(dialogTitle != null && !TextUtils.isEmpty(dialogTitle)){
			tv_title.setText(dialogTitle);
		}
		gridView.setAdapter(simpleAdapter);
		dynamicLayout(rect, iv_icon);
		window.setBackgroundDrawableResource(android.R.color.white);
		window.setGravity(Gravity.BOTTOM);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Makes the window as wide as the display and only as tall as its content. Together with
		// the bottom gravity, this makes it sit like a sheet.
		WindowManager.LayoutParams winLayoutParams = window.getAttributes();
		winLayoutParams.width = display.getWidth();
		winLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(winLayoutParams);
		if (onItemClickListener != null) {
			gridView.setOnItemClickListener(onItemClickListener);
		} else {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Routes by resolved title text rather than by position, so custom arrays in
					// any order still reach the right target. A title that matches none of the
					// five only dismisses the dialog.
					String s = activity.getString(titles[position]);
					if (activity.getString(R.string.share_weixin_quan).equals(s)) {
						tongjiWeinxin();
						Intent intent = new Intent(activity,
								WXEntryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isShare", true);
						bundle.putString("title", "");
						bundle.putString("body", shareContent);
						bundle.putString("imagePath", "");
						bundle.putString("webPageUrl", "");
						// 朋友圈
						bundle.putInt("scene", 1);
						intent.putExtras(bundle);
						activity.startActivity(intent);

					} else if (activity.getString(R.string.share_weixin_hy)
							.equals(s)) {
						tongjiWeixinfriend();
						Intent intent = new Intent(activity,
								WXEntryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isShare", true);
						bundle.putString("title", "");
						bundle.putString("body", shareContent);
						bundle.putString("imagePath", "");
						bundle.putString("webPageUrl", "");
						// 微信好友
						bundle.putInt("scene", 0);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					} else if (activity.getString(R.string.share_sms).equals(s)) {
						tongjiMessage();
						// Opens an SMS composer. The recipient is filled in only if setPhoneNumber
						// gave a non-empty number.
						Uri smsToUri = Uri.parse("smsto:");
						Intent sendIntent = new Intent(Intent.ACTION_VIEW,
								smsToUri);
						if (phoneNumber != null && !"".equals(phoneNumber)) {
							sendIntent.putExtra("address", phoneNumber);
						}
						sendIntent.putExtra("sms_body", shareContent);
						sendIntent.setType("vnd.android-dir/mms-sms");
						// Request code 1002 returns its result to the host activity's
						// onActivityResult, not to this dialog.
						activity.startActivityForResult(sendIntent, 1002);
					} else if (activity.getString(R.string.share_QQ).equals(s)) {
						tongjiQQfriend();
						// Passing -1 leaves out cflag, while the QZone branch passes 1. Both share
						// the extracted url together with the full text.
						qqShare(-1, url,
								shareContent);
					} else if (activity.getString(R.string.share_QZone).equals(
							s)) {
						tongjiQZone();
						qqShare(1, url,
								shareContent );
					}
					// The dialog closes after any tap, whether or not a target matched.
					dismiss();
				}
			});
		}

	}

	/**
	 * Maps type to a UmengUtil counter id. An empty or unknown type records nothing. The four
	 * methods below follow the same pattern with their own ids.
	 */
	private void tongjiWeinxin(){
		if("医生约诊".equals(type)){
			UmengUtil.count(activity,"104");
		}else if("医生健康".equals(type)){
			UmengUtil.count(activity,"114");
		}else if("医生视频".equals(type)){
			UmengUtil.count(activity,"124");
		}else if("诊所约诊".equals(type)){
			UmengUtil.count(activity,"45");
		}else if("诊所健康".equals(type)){
			UmengUtil.count(activity,"55");
		}else if("诊所视频".equals(type)){
			UmengUtil.count(activity,"65");
		}else if("诊所详情".equals(type)){
			UmengUtil.count(activity,"24");
		}else if("医生信息".equals(type)){
			UmengUtil.count(activity,"148");
		}

	}
	private void tongjiWeixinfriend(){
		if("医生约诊".equals(type)){
			UmengUtil.count(activity,"103");
		}else if("医生健康".equals(type)){
			UmengUtil.count(activity,"113");
		}else if("医生视频".equals(type)){
			UmengUtil.count(activity,"123");
		}else if("诊所约诊".equals(type)){
			UmengUtil.count(activity,"44");
		}else if("诊所健康".equals(type)){
			UmengUtil.count(activity,"54");
		}else if("诊所视频".equals(type)){
			UmengUtil.count(activity,"64");
		}else if("诊所详情".equals(type)){
			UmengUtil.count(activity,"23");
		}else if("医生信息".equals(type)){
			UmengUtil.count(activity,"147");
		}

	}
	private void tongjiQZone(){
		if("医生约诊".equals(type)){
			UmengUtil.count(activity,"107");
		}else if("医生健康".equals(type)){
			UmengUtil.count(activity,"117");
		}else if("医生视频".equals(type)){
			UmengUtil.count(activity,"127");
		}else if("诊所约诊".equals(type)){
			UmengUtil.count(activity,"48");
		}else if("诊所健康".equals(type)){
			UmengUtil.count(activity,"58");
		}else if("诊所视频".equals(type)){
			UmengUtil.count(activity,"68");
		}else if("诊所详情".equals(type)){
			UmengUtil.count(activity,"27");
		}else if("医生信息".equals(type)){
			UmengUtil.count(activity,"151");
		}

	}
	private void tongjiQQfriend(){
		if("医生约诊".equals(type)){
			UmengUtil.count(activity,"106");
		}else if("医生健康".equals(type)){
			UmengUtil.count(activity,"116");
		}else if("医生视频".equals(type)){
			UmengUtil.count(activity,"126");
		}else if("诊所约诊".equals(type)){
			UmengUtil.count(activity,"47");
		}else if("诊所健康".equals(type)){
			UmengUtil.count(activity,"57");
		}else if("诊所视频".equals(type)){
			UmengUtil.count(activity,"67");
		}else if("诊所详情".equals(type)){
			UmengUtil.count(activity,"26");
		}else if("医生信息".equals(type)){
			UmengUtil.count(activity,"150");
		}

	}
	private void tongjiMessage(){
		if("医生约诊".equals(type)){
			UmengUtil.count(activity,"105");
		}else if("医生健康".equals(type)){
			UmengUtil.count(activity,"115");
		}else if("医生视频".equals(type)){
			UmengUtil.count(activity,"125");
		}else if("诊所约诊".equals(type)){
			UmengUtil.count(activity,"46");
		}else if("诊所健康".equals(type)){
			UmengUtil.count(activity,"56");
		}else if("诊所视频".equals(type)){
			UmengUtil.count(activity,"66");
		}else if("诊所详情".equals(type)){
			UmengUtil.count(activity,"25");
		}else if("医生信息".equals(type)){
			UmengUtil.count(activity,"149");
		}

	}

	/**
	 * Builds the QQ share bundle. The text serves as both title and summary, and the app name
	 * comes from resources.
	 */
	public void qqShare(int ext, String url, String title) {
		final Bundle bundle = new Bundle();
		bundle.putString("targetUrl", url);
		bundle.putString("title", title);// 分享标题
		String path = CacheUtil.getSDPath(activity.getApplicationContext())
				+ "/icon.png";
		File file = new File(path);
		// The icon is written to the cache path only once and reused afterwards. If saving fails,
		// the file check below leaves out imageLocalUrl.
		if (!file.exists()) {
			PictureUtils.saveBitmap(BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.icon), path,
					Bitmap.CompressFormat.PNG);
		}
		if (file.exists()) {
			bundle.putString("imageLocalUrl", path);

		}
		bundle.putString("summary", title);
		bundle.putString("appName", activity.getResources().getString(R.string.app_name));
		bundle.putInt("req_type", 1);
		// Only a value other than -1 adds cflag. The QZone path passes 1.
		if (ext != -1) {
			bundle.putInt("cflag", ext);
		}
		// Creates the shared Tencent instance on the application the first time, and later shares
		// reuse it.
		checkTencentInstance();
		// Passing this makes the onCancel, onComplete and onError methods below receive the
		// outcome.
		MyApplication.getInstance().tencent.shareToQQ(activity, bundle, this);
	}

	public void checkTencentInstance() {
		if (MyApplication.getInstance().tencent == null) {
			MyApplication.getInstance().tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					activity);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * Must be called before the SMS item is tapped for the number to be used.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	private String phoneNumber;

	/**
	 * Appends one row per icon to content and returns it. The map keys match the adapter's
	 * from-array, "pic" and "title".
	 */
	private ArrayList<Map<String, Object>> getData() {
		for (int i = 0; i < pics.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pic", pics[i]);
			map.put("title", activity.getResources().getString(titles[i]));
			content.add(map);
		}
		return content;
	}

	/**
	 * 动态计算布局
	 */
	private void dynamicLayout(Rect rect, ImageView icon) {
		// Works out a side margin from one sixth of the screen width minus half the icon width,
		// minus 2. For example, a width of 1080 and an icon width of 96 give 180 - 48 - 2 = 130.
		int margin = rect.width() / 6 - icon.getLayoutParams().width / 2 - 2;
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ll_shareto);
		layout.setPadding(20, 0, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				convertDipToPx(activity, 45));
		params.addRule(RelativeLayout.BELOW, R.id.gv_share);
		params.setMargins(margin, convertDipToPx(activity, 28), margin, 0);
	}

	/**
	 * dip转换为px
	 */
	public static int convertDipToPx(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero. For example, 45 dip at density 1.5 gives 67.5 + 0.5, which
		// truncates to 68.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * 获取屏幕矩形
	 */
	public static Rect getScreenRect(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		return new Rect(0, 0, w, h);
	}

	/**
	 * The QQ SDK calls this when the user cancels a share started by qqShare.
	 */
	@Override
	public void onCancel() {
		Log.i("", "=========>onCancel");
		Toast
				.makeText(activity.getApplicationContext(), "分享取消",
						Toast.LENGTH_SHORT).show();
	}

	/**
	 * The QQ SDK calls this when a share succeeds. The response is not read.
	 */
	@Override
	public void onComplete(Object response) {
		Log.i("", "=========>onComplete");
		Toast
				.makeText(activity.getApplicationContext(), "分享成功",
						Toast.LENGTH_SHORT).show();

	}

	/**
	 * The QQ SDK calls this when a share fails. The UiError details are not shown.
	 */
	@Override
	public void onError(UiError error) {
		Log.i("", "=========>onError");
		Toast.makeText(activity.getApplicationContext(), "分享失败",
				Toast.LENGTH_SHORT).show();

	}

}
