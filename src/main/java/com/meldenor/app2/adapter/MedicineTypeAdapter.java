/*
 * Shows medicine categories as single text rows. The colors of each row are read from its bean's
 * selected flag on every bind, so the highlight follows the flags in the list passed in.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.MedicineTypeBean;

import java.util.List;

/**
 * 用药类别列表：选中的类别白底绿字，其余灰底。
 */
public class MedicineTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<MedicineTypeBean> list;

    public MedicineTypeAdapter(Context mContext, List<MedicineTypeBean> list) {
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
    public View getView(int position, View view, ViewGroup parent) {
        TextView tv_type_name;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_medicine_type, null);
            tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
            // With only one view per row, the TextView itself is the tag instead of a holder
            // object.
            view.setTag(tv_type_name);
        } else {
            tv_type_name = (TextView) view.getTag();
        }
        MedicineTypeBean medicineTypeBean = list.get(position);
        tv_type_name.setText(medicineTypeBean.getName());
        // Both branches set the background and the text color, since a recycled view may still
        // carry the other state's colors from a previous row.
        if (medicineTypeBean.isSelect()) {
            tv_type_name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            tv_type_name.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            tv_type_name.setBackgroundColor(mContext.getResources().getColor(R.color.screens_bg_gray));
            tv_type_name.setTextColor(mContext.getResources().getColor(R.color.order_tab_normal_textColor));
        }
        return view;
    }
}
