/*
 * Lists article channels by name and colors the channel whose isCurrent is true green and the
 * others in the normal tab color.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ArticleTypeBean;

import java.util.List;

/**
 * 资讯频道列表：显示频道名称，当前所在频道用绿色标出。
 */
public class ChannelAdapter extends BaseAdapter {
    private Context mContext;
    private List<ArticleTypeBean> list;

    public ChannelAdapter(Context mContext, List<ArticleTypeBean> list) {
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
        TextView tv_channel_name;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_channel, null);
            tv_channel_name = (TextView) view.findViewById(R.id.tv_channel_name);
            // The tag holds the single TextView itself, because a row has no other view to cache.
            view.setTag(tv_channel_name);
        } else {
            tv_channel_name = (TextView) view.getTag();
        }
        ArticleTypeBean articleTypeBean = list.get(position);
        tv_channel_name.setText(articleTypeBean.getName());
        // Both colors are set on every bind, so a recycled row drops the previous channel's
        // highlight.
        tv_channel_name.setTextColor(mContext.getResources().getColor(
                articleTypeBean.isCurrent() ? R.color.green : R.color.order_tab_normal_textColor));
        return view;
    }
}
