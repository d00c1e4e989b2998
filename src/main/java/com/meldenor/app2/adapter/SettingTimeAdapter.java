/*
 * Shows selectable time slots as rows with a description and checkbox, and keeps a list of checked
 * slot ids in step with each item's checked flag. The list is updated both when rows are bound and
 * when the user toggles a box, and getweekId joins it into a comma-separated string for the
 * caller.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.SettingTimeBean;

import java.util.ArrayList;
import java.util.List;

public class SettingTimeAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<SettingTimeBean> list;
	//选择的时间的id
	private List<String> timeIdList = new ArrayList<>();

	public SettingTimeAdapter (Context mContext,List<SettingTimeBean> list){
		this.mContext = mContext;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder vh;
		 if(convertView == null)
	        {
	        	convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_weeks, null);
	            vh = new ViewHolder(convertView);
	            convertView.setTag(vh);
	        }else{
	        	vh = (ViewHolder)convertView.getTag();
	        }
		// The listener is removed before setChecked so that restoring a recycled row's state does
		// not fire the listener created for that row's previous position.
		vh.cb_time.setOnCheckedChangeListener(null);
		//将选择的时间放到集合里
		if (list.get(position).isChecked()) {
			vh.cb_time.setChecked(true);
			if (!timeIdList.contains(list.get(position).getId())) {
				timeIdList.add(list.get(position).getId());
			}
		}else{
			vh.cb_time.setChecked(false);
			timeIdList.remove(list.get(position).getId());
		}
		vh.tv_time.setText(list.get(position).getDescriptions());
		vh.cb_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the new state back to the item so the row shows it again after being
				// recycled.
				list.get(position).setIsChecked(isChecked);
				if (isChecked) {
					if (!timeIdList.contains(list.get(position).getId())) {
						timeIdList.add(list.get(position).getId());
					}
				}else{
					timeIdList.remove(list.get(position).getId());
				}
			}
		});
		return convertView;
	}
	public void setCheckBox(){
		
	}

	/*
	 * 获取id
	 * */
	public String getweekId(){
		// For ids "2" and "5" this gives "2,5"; an empty list gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < timeIdList.size(); i++) {
			if (i == timeIdList.size()-1) {
				sb.append(timeIdList.get(i));
			}else{
				sb.append(timeIdList.get(i)+",");
			}
		}
		return sb.toString();
	}
	
	 /**
	  * Looks up the row's label and checkbox once, when the row is inflated.
	  */
	 public static class ViewHolder {
	    	
	    	private TextView tv_time;
	    	private CheckBox cb_time;

	    	public ViewHolder(View convertView) {
				tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				cb_time = (CheckBox) convertView.findViewById(R.id.cb_time);
			}
	    }

}
