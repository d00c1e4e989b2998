/*
 * Lists hospital search results, one name per row, reusing each row's TextView through the view
 * tag.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.HospitalBean;

import java.util.List;

/**
 * 医院名称搜索结果列表。
 */
public class HospitalAdapter extends BaseAdapter {
    private Context mContext;
    private List<HospitalBean> list;

    public HospitalAdapter(Context mContext, List<HospitalBean> list) {
        this.mContext = mContext;
        // Kept by reference, so after the caller replaces the search results it must call
        // notifyDataSetChanged.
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
    public View getView(int position, View view, ViewGroup parent) {
        TextView tv_hospital_name;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_hospital, null);
            tv_hospital_name = (TextView) view.findViewById(R.id.tv_hospital_name);
            // The TextView itself is stored as the tag, so a recycled row needs no findViewById.
            view.setTag(tv_hospital_name);
        } else {
            tv_hospital_name = (TextView) view.getTag();
        }
        tv_hospital_name.setText(list.get(position).getName());
        return view;
    }
}
