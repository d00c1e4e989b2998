/*
 * Renders Easemob chat messages as list rows, choosing a "me" or "other" layout by comparing each
 * sender with the logged-in account's Easemob user name. getView fills a time header, the avatar,
 * reply or mask views that depend on direction and the constructor's type, an image grid from
 * "image_urls", an "@" header, and the body and send status of text messages. Binding a text
 * message sent by this user that is not SUCCESS, FAIL or INPROGRESS sends it through
 * EMChatManager. The callback refreshes the status views on the UI thread. The caller's click
 * listeners find the message, or the image list and index, in view tags.
 */
package com.meldenor.app2.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.yjk.utils.DateUtils;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.SmileUtils;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * These are the row view types. getViewTypeCount returns 6, so the values must stay in 0..5.
	 * Non-text types only select the recycled-view pool; every row is built from a text layout.
	 */
	public static final int MSG_TEXT_ME = 0;
	public static final int MSG_TEXT_OTHER = 1;
	public static final int MSG_IMG_ME = 2;
	public static final int MSG_IMG_OTHER = 3;
	public static final int MSG_AUDIO_ME = 4;
	public static final int MSG_AUDIO_OTHER = 5;

	private Context mContext;
	private List<EMMessage> list = null;
	private LayoutInflater inflater;
	/**
	 * ImageOnClick reads the URL list from the image's tag and its index from the R.id.position
	 * tag. TvReplyOnClick and resendOnClick read the EMMessage from the clicked view's tag.
	 */
	private View.OnClickListener ImageOnClick;
	private View.OnClickListener TvReplyOnClick;
	private View.OnClickListener resendOnClick;
	/**
	 * Side of each square thumbnail: screen width in pixels minus PublicUtil.dip2px(140), divided
	 * by 4. If that conversion gives 420 on a 1080-pixel-wide screen, each thumbnail is (1080 −
	 * 420) / 4 = 165 pixels.
	 */
	private int imgWidth = 0;
	/**
	 * Display mode from the caller. Only the value 2 changes rows: it shows the reply bar on
	 * received messages and the mask over the avatar on sent ones.
	 */
	private int type = 0;

	private Activity activity;

	public MessageAdapter(Context mContext, List<EMMessage> list, View.OnClickListener ImageOnClick,
						  View.OnClickListener TvReplyOnClick, View.OnClickListener resendOnClick,int type) {
		super();
		this.mContext = mContext;
		this.list = list;
		// The context must be an Activity or this cast throws ClassCastException. The activity is
		// needed for runOnUiThread and for toasts after a send finishes.
		activity = (Activity) mContext;
		this.imgWidth = (mContext.getResources().getDisplayMetrics().widthPixels - PublicUtil.dip2px(mContext, 140)) / 4;
		inflater = LayoutInflater.from(mContext);
		this.ImageOnClick = ImageOnClick;
		this.TvReplyOnClick = TvReplyOnClick;
		this.resendOnClick = resendOnClick;
		this.type = type;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Reads the login state from MyApplication on every call. loginType "2" compares against
		// the doctor bean's Easemob user name, and any other value against the broker bean's. Text
		// senders are matched ignoring case, while image and voice senders must match exactly. Any
		// other message type falls through to 0, MSG_TEXT_ME.
		EMMessage message = list.get(position);
		int type = 0;

		String easemobusername = "";
		if("2".equals(MyApplication.getInstance().loginType)){//医生本人登陆
			easemobusername = MyApplication.getInstance().doctorBean.getEasemobusername();
		}else{//经济人登陆
			easemobusername = MyApplication.getInstance().brokersBean.getEasemobusername();
		}

		if (EMMessage.Type.TXT == message.getType()) {
			type = message.getFrom().equalsIgnoreCase(easemobusername) ? MSG_TEXT_ME : MSG_TEXT_OTHER;
		} else if (EMMessage.Type.IMAGE == message.getType()) {
			type = message.getFrom().equals(easemobusername) ? MSG_IMG_ME : MSG_IMG_OTHER;
		} else if (EMMessage.Type.VOICE == message.getType()) {
			type = message.getFrom().equals(easemobusername) ? MSG_AUDIO_ME : MSG_AUDIO_OTHER;
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		EMMessage message = list.get(position);
		// ListView only hands back a convertView of the same view type. A recycled "me" row
		// therefore never lands on an "other" position, so the holder's fields match the inflated
		// layout.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Every message type gets the text layouts; only a text body fills them in below.
			// The "me" and "other" text layouts differ. Only the "other" layout has the reply
			// views, so those holder fields stay null for "me" rows.
			if (getItemViewType(position) == MSG_TEXT_ME) {
				convertView = (LinearLayout) inflater.inflate(R.layout.item_chat_text_me, null);
			} else {
				convertView = (LinearLayout) inflater.inflate(R.layout.item_chat_text_other, null);
				viewHolder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
				viewHolder.layout_reply = (RelativeLayout) convertView.findViewById(R.id.layout_reply);
			}
			viewHolder.layout_echo = (RelativeLayout) convertView.findViewById(R.id.layout_echo);
			viewHolder.tv_echo = (TextView) convertView.findViewById(R.id.tv_echo);
			viewHolder.img_echo_header = (CircleImageView) convertView.findViewById(R.id.img_echo_header);
			viewHolder.img_doctorHead = (CircleImageView) convertView.findViewById(R.id.img_doctorHead);
			viewHolder.img_mask = (CircleImageView) convertView.findViewById(R.id.img_mask);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.layout_chat_imgs = (LinearLayout) convertView.findViewById(R.id.layout_chat_imgs);
			viewHolder.layout_chat_imgs_top = (LinearLayout) convertView.findViewById(R.id.layout_chat_imgs_top);
			viewHolder.layout_chat_imgs_below = (LinearLayout) convertView.findViewById(R.id.layout_chat_imgs_below);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.img_msg_status = (ImageButton) convertView.findViewById(R.id.img_msg_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//设置消息的发送时间
		/**************** 消息发送时间开始 ****************************************************/
		if (position == 0) {
			// 第一条消息，无论如何都要显示时间
			viewHolder.tv_time.setText(DateUtils.getTimestampString(mContext, new Date(message.getMsgTime())));
			viewHolder.tv_time.setVisibility(View.VISIBLE);
		} else {
			// 获取与上一条消息的时间比较，如果相隔较远，则显示时间
			EMMessage prevMessage = list.get(position - 1);
			// The header is hidden only when the previous message exists and
			// DateUtils.isCloseEnough returns true for the two send times; otherwise this
			// message's time is shown.
			if (prevMessage != null
					&& DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
				viewHolder.tv_time.setVisibility(View.GONE);
			} else {
				viewHolder.tv_time.setText(DateUtils.getTimestampString(mContext, new Date(message.getMsgTime())));
				viewHolder.tv_time.setVisibility(View.VISIBLE);
			}
		}
		/**************** 消息发送时间结束 ****************************************************/

		//设置头像
		viewHolder.img_doctorHead.setBorderColor(mContext.getResources().getColor(R.color.color_header_border));
		viewHolder.img_doctorHead.setBorderWidth(2);
		ImageLoader.getInstance().displayImage(message.getStringAttribute("head_image", null), viewHolder.img_doctorHead, MyApplication.getDocImgOption());

		if (message.direct == EMMessage.Direct.RECEIVE) {//接收通道
			viewHolder.img_mask.setVisibility(View.GONE);

			try {
				// The reply views exist only in the "other" layout, so this check skips rows built
				// from the "me" layout. Putting the message in tv_reply's tag lets the shared
				// TvReplyOnClick tell which message was tapped.
				if(viewHolder.layout_reply!=null && viewHolder.tv_reply !=null){
					viewHolder.layout_reply.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
					viewHolder.tv_reply.setTag(message);
					viewHolder.tv_reply.setOnClickListener(TvReplyOnClick);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {//发送通道
			if(type == 2 ){
				viewHolder.img_mask.setVisibility(View.VISIBLE);
			}else{
				viewHolder.img_mask.setVisibility(View.GONE);
			}
		}

		// All three image containers are hidden first, because a recycled row may still show
		// images from the message it bound before.
		viewHolder.layout_chat_imgs.setVisibility(View.GONE);
		viewHolder.layout_chat_imgs_top.setVisibility(View.GONE);
		viewHolder.layout_chat_imgs_below.setVisibility(View.GONE);
		//判断是否有图片
		if (!StringUtils.isEmpty(message.getStringAttribute("image_urls",null))) {
			viewHolder.layout_chat_imgs.setVisibility(View.VISIBLE);
			// The URL list kept in layout_chat_imgs' tag is cleared and refilled rather than
			// replaced. A row therefore keeps one List object, and image views bound earlier share
			// that same object through their tags.
			List<String> list = setallImgList(message.getStringAttribute("image_urls",null).split(","),(List<String>)viewHolder.layout_chat_imgs.getTag());
			viewHolder.layout_chat_imgs.setTag(list);
			// More than four URLs also fill the second row. With six URLs and four image slots per
			// row, the top row gets indexes 0 to 3 and the bottom row gets 4 and 5.
			if (message.getStringAttribute("image_urls",null).split(",").length > 4) {
				showImageTop(list,viewHolder.layout_chat_imgs_top);
				showImageBelow(list,viewHolder.layout_chat_imgs_below);
			}else{
				showImageTop(list,viewHolder.layout_chat_imgs_top);
			}

		} else {
			viewHolder.layout_chat_imgs.setVisibility(View.GONE);
		}

		// The "@" header appears when "private_to" is set. Its avatar is loaded only when
		// "private_to_image" starts with the given host prefix.
		if(!StringUtils.isEmpty(message.getStringAttribute("private_to",null))){
			viewHolder.layout_echo.setVisibility(View.VISIBLE);
			viewHolder.tv_echo.setText("@");
			if(message.getStringAttribute("private_to_image",null).startsWith("http://app.medical-platform.example")){
				viewHolder.img_echo_header.setBorderColor(mContext.getResources().getColor(R.color.color_header_border));
				viewHolder.img_echo_header.setBorderWidth(2);
				ImageLoader.getInstance().displayImage(message.getStringAttribute("private_to_image",null), viewHolder.img_echo_header,MyApplication.getDocImgOption());
			}
		}else{
			viewHolder.layout_echo.setVisibility(View.GONE);
		}

		switch (message.getType()) {
			case TXT:
				handleTextMessage(mContext, message, viewHolder, position);
				break;
			default:
				break;
		}
		return convertView;
	}

	/**
	 * The body text is turned into a Spannable through SmileUtils before it is set. For messages
	 * this user sent, SUCCESS hides both indicators and INPROGRESS shows the spinner. FAIL shows
	 * the resend button with the message in its tag. Any other status starts a send at once, so
	 * binding a row can start network traffic. Received messages only switch the indicators and
	 * get no resend listener.
	 */
	private void handleTextMessage(Context context, EMMessage message, ViewHolder holder, final int position) {
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
		// 设置内容
		holder.tv_content.setText(span, TextView.BufferType.SPANNABLE);
		if (message.direct == EMMessage.Direct.SEND) {//发送
			// 判断消息状态
			switch (message.status) {
				case SUCCESS: // 发送成功
					holder.progressBar.setVisibility(View.GONE);
					holder.img_msg_status.setVisibility(View.GONE);
					break;
				case FAIL: // 发送失败
					holder.progressBar.setVisibility(View.GONE);
					holder.img_msg_status.setVisibility(View.VISIBLE);
					holder.img_msg_status.setTag(message);
					holder.img_msg_status.setOnClickListener(resendOnClick);
					break;
				case INPROGRESS: // 发送中
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.img_msg_status.setVisibility(View.GONE);
					break;
				default:
					// 发送消息
					sendMsgInBackground(message, holder);
			}
		} else if (message.direct == EMMessage.Direct.RECEIVE) {//接收
			switch (message.status) {
				case SUCCESS: // 发送成功
					holder.progressBar.setVisibility(View.GONE);
					holder.img_msg_status.setVisibility(View.GONE);
					break;
				case FAIL: // 发送失败
					holder.progressBar.setVisibility(View.GONE);
					holder.img_msg_status.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS: // 发送中
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.img_msg_status.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Shows the spinner first, then hands the message to EMChatManager. Success and error both go
	 * to updateSendedView, which picks the display from message.status rather than from which
	 * callback fired. Progress updates are ignored.
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		holder.img_msg_status.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.VISIBLE);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {// 调用发送消息的SDK方法
					@Override
					public void onSuccess() {
						updateSendedView(message, holder);
					}

					@Override
					public void onError(int code, String error) {
						updateSendedView(message, holder);
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
	}

	/**
	 * Posts to the UI thread through the activity, because views may only be changed there. The
	 * holder may by now be bound to another message, so the closing notifyDataSetChanged rebinds
	 * every visible row from its current state. FILE messages use INVISIBLE instead of GONE, so
	 * they keep their space.
	 */
	private void updateSendedView(final EMMessage message, final ViewHolder holder) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (message.status == EMMessage.Status.SUCCESS) {
					if (message.getType() == EMMessage.Type.FILE) {
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.img_msg_status.setVisibility(View.INVISIBLE);
					} else {
						holder.progressBar.setVisibility(View.GONE);
						holder.img_msg_status.setVisibility(View.GONE);
					}
				} else if (message.status == EMMessage.Status.FAIL) {
					if (message.getType() == EMMessage.Type.FILE) {
						holder.progressBar.setVisibility(View.INVISIBLE);
					} else {
						holder.progressBar.setVisibility(View.GONE);
					}

					holder.img_msg_status.setVisibility(View.VISIBLE);

					if (message.getError() == -2001) {// 返回的error是内容过多或者非法
						Toast.makeText(activity,
								activity.getString(R.string.send_fail) + activity.getString(R.string.error_send_invalid_content), Toast.LENGTH_SHORT).show();
					} else if (message.getError() == -2000) {// 校验是否在群组中
						Toast.makeText(activity,
								activity.getString(R.string.send_fail) + activity.getString(R.string.error_send_not_in_the_group), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								activity.getString(R.string.send_fail) + activity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	class ViewHolder {
		LinearLayout layout_chat_imgs;
		LinearLayout layout_chat_imgs_top;
		LinearLayout layout_chat_imgs_below;
		ImageButton img_msg_status;
		RelativeLayout layout_reply;
		CircleImageView img_doctorHead;
		CircleImageView img_mask;
		TextView tv_time;
		TextView tv_content;
		TextView tv_reply;
		ProgressBar progressBar;
		RelativeLayout layout_echo;
		TextView tv_echo;
		CircleImageView img_echo_header;
	}

	/**
	 * An ImageView at child index i shows list.get(i) and is sized imgWidth square while i <
	 * list.size(). Otherwise its bitmap and click listener are cleared, but its visibility is left
	 * as it was. Each slot gets the whole list and its index as tags, and that index counts every
	 * child, not only ImageViews.
	 */
	public void showImageTop(List<String> list, LinearLayout layout_images) {

		if (list != null && !list.isEmpty()) {

			layout_images.setVisibility(View.VISIBLE);
			for (int i = 0; i < layout_images.getChildCount(); i++) {

				if (layout_images.getChildAt(i) instanceof ImageView) {

					ImageView imageView = (ImageView) layout_images.getChildAt(i);
					imageView.setTag(list);
					imageView.setTag(R.id.position, i);
					imageView.setOnClickListener(ImageOnClick);
					if (i < list.size()) {
						ImageLoader.getInstance().displayImage(list.get(i), imageView, MyApplication.getDisplayOptions());
						imageView.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						layoutParams.width = imgWidth;
						layoutParams.height = imgWidth;
					} else {
						imageView.setImageBitmap(null);
						imageView.setOnClickListener(null);
					}

				}
			}
		} else {

			layout_images.setVisibility(View.GONE);

		}
	}

	/**
	 * Child i maps to list index getChildCount() + i and is filled while i < list.size() − 4. With
	 * four image children and six URLs, children 0 and 1 show URLs 4 and 5, and children 2 and 3
	 * are cleared.
	 */
	public void showImageBelow(List<String> list, LinearLayout layout_images_below) {
		if (list != null && !list.isEmpty()) {

			layout_images_below.setVisibility(View.VISIBLE);
			for (int i = 0; i < layout_images_below.getChildCount(); i++) {

				if (layout_images_below.getChildAt(i) instanceof ImageView) {

					ImageView imageView = (ImageView) layout_images_below.getChildAt(i);
					imageView.setTag(list);
					imageView.setTag(R.id.position, layout_images_below.getChildCount() + i);
					imageView.setOnClickListener(ImageOnClick);
					if (i < list.size() - 4) {
						ImageLoader.getInstance().displayImage(list.get(layout_images_below.getChildCount() + i), imageView, MyApplication.getDisplayOptions());
						imageView.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						layoutParams.width = imgWidth;
						layoutParams.height = imgWidth;
					} else {
						imageView.setImageBitmap(null);
						imageView.setOnClickListener(null);
					}

				}
			}
		} else {

			layout_images_below.setVisibility(View.GONE);

		}
	}

	/**
	 * Clears and reuses the given list, or creates one when it is null, then copies the URLs in
	 * order. The returned list is the one passed in whenever that was non-null.
	 */
	private List<String> setallImgList(String[] url,List<String> list) {
		if (list != null) {
			list.clear();
		}else {
			list = new ArrayList<String>();
		}
		for (int i = 0; i < url.length; i++) {
			list.add(url[i]);
		}
		return list;
	}

}
