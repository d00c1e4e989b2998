/*
 * Shows plain strings, one per row, in a single TextView, displayed as given with no formatting.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;

import java.util.List;

/**
 * 推荐有奖记录列表：每行显示一条记录文字。
 */
public class RecommendedRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; getItem returns the String itself.
     */
    private List<String> list;

    public RecommendedRecordAdapter(Context mContext, List<String> list) {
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
        TextView tv_record;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_recommendedrecord, null);
            tv_record = (TextView) view.findViewById(R.id.tv_record);
            // The lone TextView is the tag, so reused rows need no lookup.
            view.setTag(tv_record);
        } else {
            tv_record = (TextView) view.getTag();
        }
        // Text is replaced on every bind, overwriting whatever a recycled row last showed.
        tv_record.setText(list.get(position));
        return view;
    }
}
