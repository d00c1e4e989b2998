/*
 * Binds a list of service items to rows showing an image, a name, a per-visit price and, unless
 * off_public is 1, a publish-state badge. Rows are grouped under two headings, one for items with
 * online == 1 and one for all others. Each heading shows on the first row of its group to be bound
 * and is hidden on the rest. The two remembered heading positions persist in fields across getView
 * calls and are cleared by notifyDataSetChanged, so the list should be refreshed through that
 * method after it changes.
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
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.widget.BorderTextView;

import java.util.ArrayList;
import java.util.List;

public class ClinicServiceAdapter extends BaseAdapter {
	private List<ServiceBean> list =  new ArrayList<ServiceBean>() ;
	private LayoutInflater layoutInflater ;
	private Context context ;
	/**
	 * Position that owns the online or offline heading, or -1 while no row of that group has been
	 * bound since the last reset.
	 */
	private int online_position = -1 ,offline_position = -1;
	
	public ClinicServiceAdapter(Context context, List<ServiceBean> list) {
		super();
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.context = context ;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ServiceBean serviceBean = list.get(position);
	   if (convertView==null) {
		   viewHolder = new ViewHolder();
		   convertView = layoutInflater.inflate(R.layout.item_clinic_service, null);
		   viewHolder.img_service = (ImageView) convertView.findViewById(R.id.img_service);
		   viewHolder.tv_serviceName =(TextView) convertView.findViewById(R.id.tv_serviceName);
		   viewHolder.tv_price =(TextView) convertView.findViewById(R.id.tv_price);
		   viewHolder.tv_state  = (BorderTextView) convertView.findViewById(R.id.btv_state);
		   viewHolder.tv_str_title  = (TextView) convertView.findViewById(R.id.tv_str_title);
		   viewHolder.line = convertView.findViewById(R.id.line);
		   convertView.setTag(viewHolder);
	   }else {
		viewHolder = (ViewHolder) convertView.getTag();
	   }
	   viewHolder.tv_serviceName.setText(serviceBean.getService_name());
	   ImageLoader.getInstance().displayImage(serviceBean.getService_avatar(), viewHolder.img_service,MyApplication.getCustomOptions(R.drawable.two_dimensionalcode));
	   if(serviceBean.getOff_public() == 1){
		   viewHolder.tv_state.setVisibility(View.GONE);
	   }else {
		   viewHolder.tv_state.setVisibility(View.VISIBLE);
		   // The badge text comes from the publish value through ServiceBean's static helper,
		   // which writes straight into the badge view.
		   ServiceBean.setStateText(context.getResources(), serviceBean.getPublish(),viewHolder.tv_state);
	   }
	   // The price gets the per-visit unit suffix, so a price of 200 shows as "200元/次".
	   viewHolder.tv_price.setText(serviceBean.getPrice()+"元/次");
	   
	   // Example for items [online, online, offline] bound top to bottom: row 0 finds
	   // online_position at -1, claims it and shows the online heading; row 1 sees 0 != 1 and
	   // hides the heading; row 2 claims offline_position and shows the offline heading. Rebinding
	   // row 0 later keeps its heading because its position matches.
	   if(serviceBean.getOnline() == 1){
		   if(online_position != -1 && position != online_position){
			   viewHolder.tv_str_title.setVisibility(View.GONE);
			   // Rows without a heading get the plain divider colour, and heading rows get the
			   // title bar colour, so both branches reset a reused divider.
			   viewHolder.line.setBackgroundColor(context.getResources().getColor(R.color.back_line_color));
		   }else {
			   online_position = position;
			   viewHolder.tv_str_title.setText("已上线服务");
			   viewHolder.tv_str_title.setVisibility(View.VISIBLE);
			   viewHolder.line.setBackgroundColor(context.getResources().getColor(R.color.title_bar_bg));
		   }
	   }else {
		   if(offline_position != -1 && position != offline_position){
			   viewHolder.tv_str_title.setVisibility(View.GONE);
			   viewHolder.line.setBackgroundColor(context.getResources().getColor(R.color.back_line_color));
		   }else {
			   offline_position = position;
			   viewHolder.tv_str_title.setText("未上线服务");
			   viewHolder.tv_str_title.setVisibility(View.VISIBLE);
			   viewHolder.line.setBackgroundColor(context.getResources().getColor(R.color.title_bar_bg));
		   }
	   }
	   
		return convertView;
	}

	
	/**
	 * Forgets both heading positions so that later binds choose them again from the changed list.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		online_position = -1 ;
		offline_position = -1 ;
	}



	class ViewHolder{
		ImageView img_service ;
		TextView tv_serviceName;
		TextView tv_price ;
		BorderTextView tv_state ;
		TextView tv_str_title;
		View line;
	}

}
