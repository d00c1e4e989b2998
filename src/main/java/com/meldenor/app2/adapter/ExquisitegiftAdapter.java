/*
 * Lists gifts with their name, description and a state label. A receive value of 1 shows as
 * already received in gray, and any other value shows as available in green. Rows reuse their
 * views through a ViewHolder.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.GiftBean;

import java.util.List;

/**
 * 精美礼品列表：礼品名称、说明，以及是否已领取。
 */
public class ExquisitegiftAdapter extends BaseAdapter {
    private Context mContext;
    private List<GiftBean> list;

    public ExquisitegiftAdapter(Context mContext, List<GiftBean> list) {
        this.mContext = mContext;
        // Kept by reference, so the caller can change the list and then call notifyDataSetChanged.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_exquisitegift, null);
            vh.tv_gift_name = (TextView) view.findViewById(R.id.tv_gift_name);
            vh.tv_gift_descriptions = (TextView) view.findViewById(R.id.tv_gift_descriptions);
            vh.tv_gift_state = (TextView) view.findViewById(R.id.tv_gift_state);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Every field is set on each bind, so recycled rows never show an earlier gift's text.
        GiftBean giftBean = list.get(position);
        vh.tv_gift_name.setText(giftBean.getName());
        vh.tv_gift_descriptions.setText(giftBean.getDescriptions());
        // receive 为 1 表示已领取
        if (giftBean.getReceive() == 1) {
            vh.tv_gift_state.setText("已领取");
            vh.tv_gift_state.setTextColor(mContext.getResources().getColor(R.color.gray_text));
        } else {
            // Any receive value other than 1, such as 0, shows the claim label.
            vh.tv_gift_state.setText("立即领取");
            vh.tv_gift_state.setTextColor(mContext.getResources().getColor(R.color.green));
        }
        return view;
    }

    /**
     * Holds a row's three text views so lookups happen only when the row is inflated.
     */
    class ViewHolder {
        TextView tv_gift_name;
        TextView tv_gift_descriptions;
        TextView tv_gift_state;
    }
}
