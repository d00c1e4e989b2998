/*
 * Base adapter for two-line list rows: subclasses only choose the text for the title and for the
 * line below, and getView inflates and recycles the shared help_center_item layout. Rows are
 * cached through a ViewHolder stored in the view's tag. The list passed in is held as is, so later
 * changes to it need notifyDataSetChanged to appear.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * 帮助中心的列表（分类、分区、文档）共用的行：标题和一行说明，说明为空时不显示。
 */
public abstract class TitledListAdapter<T> extends BaseAdapter {

    private final List<T> list;
    private final LayoutInflater inflater;

    protected TitledListAdapter(List<T> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /** 行标题 */
    protected abstract String title(T item);

    /** 标题下的说明 */
    protected abstract String second(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the row ID.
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
        T item = getItem(position);
        holder.title.setText(title(item));
        String second = second(item);
        holder.content.setText(second);
        // Visibility is reset on every bind because a recycled row may have hidden the line for an
        // earlier item; null and "" both count as empty.
        holder.content.setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
    }
}
