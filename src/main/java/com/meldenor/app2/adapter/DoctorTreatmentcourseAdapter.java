/*
 * Shows a list of projects as named rows with checkboxes whose ticked state lives in a
 * caller-supplied map keyed by project id. Each bind attaches a listener that writes to that map
 * and then calls notifyDataSetChanged, which rebinds the visible rows from the map. When type is
 * 2, the map holds at most one project, which makes the list single-choice.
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
import com.meldenor.app2.json.bean.Project;

import java.util.List;
import java.util.Map;

public class DoctorTreatmentcourseAdapter extends BaseAdapter{

	private Context mContext = null;
	private List<Project> list = null;
	/**
	 * Selection shared with the caller; a row shows as checked exactly when its project id is a
	 * key here.
	 */
	private Map<String,Project> map = null;
	private int type;
	
	public DoctorTreatmentcourseAdapter(Context context, List<Project> list,Map<String,Project> map,int type){
		
		this.mContext = context;
		this.list = list;
		this.map = map;
		this.type = type;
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
		final Project project = list.get(position);
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_treatmentcourse, null);
			viewHolder.tv_subjectName = (TextView) convertView.findViewById(R.id.tv_subjectName);
			viewHolder.cb_right = (CheckBox) convertView.findViewById(R.id.cb_right);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tv_subjectName.setText("");
		}
		viewHolder.tv_subjectName.setText(project.getName());
		// The listener is replaced on every bind, so a reused checkbox writes for the project it
		// now shows. It is attached before the setChecked call below.
		viewHolder.cb_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// type 2 allows only a single selection
					if(type == 2){
						// Example: with project A selected, ticking B clears A, stores B, and the
						// refresh that follows unchecks A's row.
						map.clear();
					}
					map.put(project.getId(), project);
				}else{
					map.remove(project.getId());
				}
				DoctorTreatmentcourseAdapter.this.notifyDataSetChanged();
			}
		});
		
		// Restores the checkbox from the map; this call can fire the listener above, which puts or
		// removes the same id again.
		if(map.get(project.getId())!=null){
			viewHolder.cb_right.setChecked(true);
		}else{
			viewHolder.cb_right.setChecked(false);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView tv_subjectName;
		public CheckBox cb_right;
	}

}
