package com.cyvelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Category;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 帮助中心首页的分类列表：每行是分类标题和简介。
 */
public class HelpCenterAdapter extends BaseAdapter {

    private final List<Category> list;
    private final LayoutInflater inflater;

    public HelpCenterAdapter(List<Category> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Category getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("help_center_item"), parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("help_center_item_title"));
            holder.content = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("help_center_item_content"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Category item = getItem(position);
        holder.title.setText(item.getTitle());
        String second = item.getContent();
        holder.content.setText(second);
        holder.content.setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
    }
}
