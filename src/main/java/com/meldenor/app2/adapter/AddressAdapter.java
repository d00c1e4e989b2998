/*
 * Adapts a list of map search results (PoiItem) for a ListView, showing each place's title and a
 * line made from its province, city and district. Rows reuse their views through a ViewHolder
 * stored in the tag.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.meldenor.app2.R;

import java.util.List;

/**
 * 地址搜索结果列表：每行显示地点名称及其所在省、市、区。
 */
public class AddressAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, so the caller can change the list and then call notifyDataSetChanged.
     */
    private List<PoiItem> list;

    public AddressAdapter(Context mContext, List<PoiItem> list) {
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
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
            vh.tv_address_title = (TextView) view.findViewById(R.id.tv_address_title);
            vh.tv_address_detail = (TextView) view.findViewById(R.id.tv_address_detail);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        PoiItem poiItem = list.get(position);
        vh.tv_address_title.setText(poiItem.getTitle());
        // 省市区依次拼接，空的部分跳过
        StringBuilder sb = new StringBuilder();
        // The order is province, then city, then district.
        for (String part : new String[]{poiItem.getProvinceName(), poiItem.getCityName(), poiItem.getAdName()}) {
            // A part is skipped when it is null or empty, or when it already occurs anywhere in
            // the text built so far; with province "A", city "A" and district "B" the line is
            // "AB".
            if (part != null && !"".equals(part) && sb.indexOf(part) < 0) {
                sb.append(part);
            }
        }
        // When all three parts are missing, the detail line is empty.
        vh.tv_address_detail.setText(sb.toString());
        return view;
    }

    class ViewHolder {
        TextView tv_address_title;
        TextView tv_address_detail;
    }
}
