/*
 * Lists the entries of an ordered key-to-label map as rows, each showing the key and its label,
 * and lets the user tick any row whose key is not two characters long. Row order follows the
 * LinkedHashMap's iteration order, and getView rebuilds the key list on each call and indexes it
 * by position. Ticking or unticking a row adds or removes that key in idMap, which is shared with
 * the caller and handed to the application singleton after each change. Each bind restores the
 * checkbox from idMap.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.yjk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ClinicProjectAdapter extends BaseAdapter {
	/**
	 * Display source: each key goes into the id text and its value into the label text, and
	 * iteration order fixes the row order.
	 */
	private LinkedHashMap<String, String> hashMap = new LinkedHashMap<String,String>();
	/**
	 * Selected keys, each mapped to itself; the constructor keeps the caller's map reference, so
	 * changes made here are visible to the caller.
	 */
	private HashMap<String, String> idMap = new HashMap<String,String>();
	private LayoutInflater layoutInflater;
	private Context context ;
	public ClinicProjectAdapter(LinkedHashMap<String, String> hashMap,HashMap<String, String> idMap,Context context){
		this.hashMap = hashMap;
		this.context = context;
		this.idMap = idMap;
		layoutInflater= LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return hashMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Builds a fresh list of the values in iteration order on every call, so the cost grows
		// with the map size; a position at or past the size throws IndexOutOfBoundsException.
		return new ArrayList<String>(hashMap.values()).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// rows are not recycled: a fresh view is always inflated
		View view = null;
		ViewHolder viewHolder = null ;
		if(view == null){
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.item_clinic_project, null);
			viewHolder.tv_project_id = (TextView) view.findViewById(R.id.tv_project_id);
			viewHolder.tv_project = (TextView) view.findViewById(R.id.tv_project);
			viewHolder.cb_right = (CheckBox) view.findViewById(R.id.cb_right);
			viewHolder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Keys are in the same order as getItem's values, so a position names the same entry in
		// both; the list is final so the listener below can read it.
		final List<String> list = new ArrayList<String>();
		for(String string : hashMap.keySet()){
			list.add(string);
		}
		// Two-character keys get no checkbox, a gray background and green text. A recycled
		// checkbox loses its listener here, so they can't change idMap.
		if(("" + list.get(position)).length() == 2){
			viewHolder.cb_right.setOnCheckedChangeListener(null);
			viewHolder.cb_right.setVisibility(View.GONE);
			viewHolder.rl_item.setBackgroundResource(R.color.shallow_gray);
			viewHolder.tv_project_id.setText("" + list.get(position));
			viewHolder.tv_project.setText(hashMap.get(list.get(position)));
			viewHolder.tv_project_id.setTextColor(Color.parseColor("#89C896"));
			viewHolder.tv_project.setTextColor(Color.parseColor("#89C896"));
			
		}else {
			viewHolder.tv_project_id.setText("" + list.get(position));
			viewHolder.tv_project.setText(hashMap.get(list.get(position)));
			viewHolder.cb_right.setVisibility(View.VISIBLE);
			viewHolder.rl_item.setBackgroundResource(R.color.white);
			viewHolder.tv_project_id.setTextColor(Color.parseColor("#2e364b"));
			viewHolder.tv_project.setTextColor(Color.parseColor("#2e364b"));
			viewHolder.cb_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					LogUtil.i("onCheckedChanged", list.get(position));
					if(isChecked){
						idMap.put(list.get(position), list.get(position));
					}else{
						idMap.remove(list.get(position));
					}
					// The singleton's field is set to this same map instance after every change,
					// so code reading it there sees the current selection.
					MyApplication.getInstance().idMap = idMap;
				}
			});
		}
		// This runs after the listener is attached, so setChecked passes through the listener,
		// which puts or removes the same key again and leaves the map unchanged; for two-character
		// rows the listener is null and only the checked state changes.
		if(idMap != null){
			if(idMap.get(list.get(position)) != null){
				viewHolder.cb_right.setChecked(true);
			}else{
				viewHolder.cb_right.setChecked(false);
			}
		}
		return view;
	}
	
	class ViewHolder{
		TextView tv_project_id;
		TextView tv_project;
		CheckBox cb_right;
		RelativeLayout rl_item;
	}

}
