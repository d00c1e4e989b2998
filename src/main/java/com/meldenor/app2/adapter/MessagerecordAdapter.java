/*
 * Fills each recycled row from the MessagerecordBean at its position, copying title, content and
 * creation time text as stored. The title color is chosen from the bean's read value on every
 * bind.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.MessagerecordBean;

import java.util.List;

/**
 * 系统消息记录列表：标题、内容和时间；未读消息标题为黑色，已读为灰色。
 */
public class MessagerecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<MessagerecordBean> list;

    public MessagerecordAdapter(Context mContext, List<MessagerecordBean> list) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_messagerecord, null);
            vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
            vh.tv_content = (TextView) view.findViewById(R.id.tv_content);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            // Storing the holder as the view's tag lets later binds reuse the three looked-up
            // TextViews.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        MessagerecordBean bean = list.get(position);
        // The title color below is set on every bind, whichever value applies, so a reused row
        // never keeps the previous record's color; any read value other than 1, such as 0, gives
        // black.
        vh.tv_title.setText(bean.getTitle());
        vh.tv_content.setText(bean.getContent());
        // Creation time is shown exactly as the bean holds it, with no parsing.
        vh.tv_time.setText(bean.getCreated_at());
        // read 为 1 表示已读
        vh.tv_title.setTextColor(mContext.getResources().getColor(
                bean.getRead() == 1 ? R.color.order_tab_normal_textColor : R.color.black));
        return view;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
    }
}
