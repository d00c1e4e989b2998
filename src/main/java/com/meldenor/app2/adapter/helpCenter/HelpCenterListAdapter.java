/*
 * Shows the title of each ArticleBean in the given list as one text row; only the title is bound.
 */
package com.meldenor.app2.adapter.helpCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ArticleBean;

import java.util.List;

/**
 * 帮助中心某一分类下的文章标题列表。
 */
public class HelpCenterListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; getItem returns the ArticleBean at that position.
     */
    private List<ArticleBean> list;

    public HelpCenterListAdapter(Context mContext, List<ArticleBean> list) {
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
        TextView tv_title;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_helpcenter, null);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            // The single TextView serves as the tag, standing in for a holder.
            view.setTag(tv_title);
        } else {
            tv_title = (TextView) view.getTag();
        }
        // The title is set on every bind, so a reused row always shows the article at its new
        // position.
        tv_title.setText(list.get(position).getTitle());
        return view;
    }
}
