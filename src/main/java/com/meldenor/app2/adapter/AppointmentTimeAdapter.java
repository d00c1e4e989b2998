/*
 * Lists the time slots of one day and marks the ones that are chosen. A slot counts as chosen when
 * its week_id is a key in a Map the caller shares with this adapter. The caller changes that Map
 * and then refreshes the list, and each bind reads it again.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.AppointmentTimeBean;

import java.util.List;
import java.util.Map;

/**
 * 某一天的预约时段列表。已选时段（以 week_id 为键存在于 selectMap 中）显示勾选标记。
 */
public class AppointmentTimeAdapter extends BaseAdapter {
    private Context mContext;
    private List<AppointmentTimeBean> list;
    /** 已选择的时段，与调用方共用同一个 Map，点击后调用方改动它再刷新 */
    private Map<Integer, AppointmentTimeBean> selectMap;

    public AppointmentTimeAdapter(Context mContext, List<AppointmentTimeBean> list, Map<Integer, AppointmentTimeBean> selectMap) {
        this.mContext = mContext;
        this.list = list;
        this.selectMap = selectMap;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return list == null ? 0 : list.size();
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
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_appointment_time, null);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            vh.img_check = (ImageView) view.findViewById(R.id.img_check);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        AppointmentTimeBean bean = list.get(position);
        vh.tv_time.setText(bean.getDescriptions());
        // A slot is chosen only when the Map holds a non-null value for its week_id; a null Map
        // means nothing is chosen.
        boolean selected = selectMap != null && selectMap.get(bean.getWeek_id()) != null;
        // INVISIBLE rather than GONE keeps the check mark's space, so the layout does not shift
        // when a slot is chosen.
        vh.img_check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // The color is set on every bind, so a recycled row does not keep the previous slot's
        // green.
        vh.tv_time.setTextColor(mContext.getResources().getColor(selected ? R.color.green : R.color.black));
        return view;
    }

    class ViewHolder {
        TextView tv_time;
        ImageView img_check;
    }
}
