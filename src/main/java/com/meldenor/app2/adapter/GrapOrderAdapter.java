/*
 * Lists order records with a name/sex/age summary, a timestamp, a status text, an avatar and a
 * button shown only for status 0. A single click handler, the adapter itself, serves every row's
 * button. getView stores the row position in the button's tag, and onClick reads it back to find
 * the record. A click on a record whose status is 0 is passed to the supplied listener as event
 * 1001 with the record as its argument.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.message.GrapOrderBean;

import java.util.ArrayList;

public class GrapOrderAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<GrapOrderBean> dataList;
	private IAdapterEventsArrivalListener mIAdapterEventsArrivalListener;

	public GrapOrderAdapter(Context context, ArrayList<GrapOrderBean> dataList,
			IAdapterEventsArrivalListener mIAdapterEventsArrivalListener) {
		super();
		this.context = context;
		this.dataList = dataList;
		this.mIAdapterEventsArrivalListener = mIAdapterEventsArrivalListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return ( dataList == null ? 0 :dataList.size() );
	}
	@Override
	public Object getItem(int position) {
		// Returns no record; records are read only from dataList inside this class.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * 适配器方法 主要负责构建 ViewHolder
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_grap_order_adapter, null);
			viewHolder.tvUserInfo = (TextView) convertView.findViewById(R.id.tv_user_msg);
			viewHolder.tvBtn = (TextView) convertView.findViewById(R.id.tv_btn);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvReceptStatus = (TextView) convertView.findViewById(R.id.tv_recept_status);
			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			
			convertView.setTag(viewHolder);
			// Registered once, when the row is created; the position it needs is refreshed in the
			// button's tag on every bind.
			viewHolder.tvBtn.setOnClickListener(this);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 更新显示
		GrapOrderBean grapOrderBean = dataList.get(position);
		//用户信息
		viewHolder.tvUserInfo.setText(grapOrderBean.name + "/" + (grapOrderBean.sex == 1 ? "男" : "女") + "/" + grapOrderBean.age
				+ "岁");
		// Every dash becomes a slash, so "a-b-c" shows as "a/b/c"; a null created_at throws here.
		viewHolder.tvTime.setText(grapOrderBean.created_at.replaceAll("-", "/"));
		//接单状态
		viewHolder.tvReceptStatus.setText(getReceptStatusText(grapOrderBean.status));
		//抢单按钮
		viewHolder.tvBtn.setVisibility(grapOrderBean.status == 0 ? View.VISIBLE : View.GONE);
		// Restyles the visible button on every bind, so a reused row always gets the green outline
		// and the main text colour.
		if(viewHolder.tvBtn.getVisibility() == View.VISIBLE ){
			viewHolder.tvBtn.setBackgroundResource(R.drawable.rectangle_rc_5_solid_transparent_stoken_green);
			viewHolder.tvBtn.setTextColor(context.getResources().getColor(R.color.main_color));
		}
		//服务头像
		ImageLoader.getInstance().displayImage(grapOrderBean.avatar, viewHolder.ivAvatar,
				MyApplication.getInstance().getDisplayOptions());
		//保存项位置信息
		viewHolder.tvBtn.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
			// Reads the position that getView wrote into this button's tag.
			int position = (Integer) v.getTag();
			GrapOrderBean grapOrderBean = dataList.get(position);
			// Status is checked again at click time, so a record whose status has changed from 0
			// since the bind sends nothing.
			if(grapOrderBean.status == 0){
				if (mIAdapterEventsArrivalListener != null) {
					// Event id 1001 identifies this click to the listener, and the view argument
					// is passed as null.
					mIAdapterEventsArrivalListener.onAdapterEventsArrival(1001, null, grapOrderBean);
				}
			}
			break;
		}
	}

	/**
	 * Maps a status code to a string resource: 0 gives recept_order_status_wait, 1 gives
	 * recept_order_status_success, 2 and 3 share recept_order_status_has_grap, and 4 or any
	 * unknown code gives recept_order_status_has_cancel, which is also the starting value.
	 */
	private int getReceptStatusText(int status) {
		int textId = R.string.recept_order_status_has_cancel;
		switch (status) {
		case 0:
			textId = R.string.recept_order_status_wait;
			break;
		case 1:
			textId = R.string.recept_order_status_success;
			break;
		case 2:
		case 3:
			textId = R.string.recept_order_status_has_grap;
			break;
		case 4:
			textId = R.string.recept_order_status_has_cancel;
			break;
		}
		return textId;
	}

	private static class ViewHolder {
		TextView tvUserInfo; // 用户姓名 / 性别 / 年龄
		TextView tvTime; // 抢单时间
		TextView tvReceptStatus; // 接单状态
		TextView tvBtn; // 抢单按钮
		ImageView ivAvatar;
	}
}
