package com.cyvelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Forum;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 一个分类下的文档分区列表：每行是分区标题和简介。
 */
public class ForumAdapter extends BaseAdapter {

    private final List<Forum> list;
    private final LayoutInflater inflater;

    public ForumAdapter(List<Forum> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Forum getItem(int position) {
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
        Forum item = getItem(position);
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
