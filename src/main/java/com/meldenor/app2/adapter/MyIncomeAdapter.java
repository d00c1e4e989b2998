/*
 * Renders income records from MyincomeBean rows. A status code picks the label suffix, the sign of
 * the amount and its color. Null user names and times are replaced by empty strings before use,
 * and the time string is split into a date part and a remainder.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.MyincomeBean;

import java.util.List;

/**
 * 医生收益列表，与 MangerIncomeAdapter 同一行样式：说明、带符号的金额和分成两段的时间。
 * 行的状态取自该行；行里没有状态时用构造时传入的状态。
 */
public class MyIncomeAdapter extends BaseAdapter {
    private Context context;
    private List<MyincomeBean> list;
    /**
     * Default status for rows whose own status is empty; it is null when the two-argument
     * constructor is used.
     */
    private String statusStr;

    public MyIncomeAdapter(Context context, List<MyincomeBean> list) {
        this(context, list, null);
    }

    public MyIncomeAdapter(Context context, List<MyincomeBean> list, String statusStr) {
        this.context = context;
        this.list = list;
        this.statusStr = statusStr;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_income, null);
            vh.tv_price = (TextView) view.findViewById(R.id.tv_price);
            vh.servicetype = (TextView) view.findViewById(R.id.servicetype);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            vh.tv_time_hour = (TextView) view.findViewById(R.id.tv_time_hour);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        MyincomeBean bean = list.get(position);
        // TextUtils.isEmpty treats null and an empty string alike, so either falls back to
        // statusStr; with the two-argument constructor that fallback is null and the row ends in
        // the withdrawal branch.
        String status = TextUtils.isEmpty(bean.getStatus()) ? statusStr : bean.getStatus();
        String userName = bean.getUser_name() == null ? "" : bean.getUser_name();
        // 名字超过 6 个字时截取前 4 个字加省略号
        if (userName.length() > 6) {
            // For example, a 7-character name becomes its first 4 characters plus "...", while a
            // 6-character name is shown whole.
            userName = userName.substring(0, 4) + "...";
        }
        // Status "1" shows a green plus amount with a payout label and "2" an orange minus amount
        // with a refund label; any other value, null included, is treated as a withdrawal, and
        // that label leaves out the user name.
        if (TextUtils.equals(status, "1")) {
            vh.servicetype.setText(userName + "-" + bean.getService_name() + "-收益发放");
            vh.tv_price.setText("+" + bean.getAmount() + "元");
            vh.tv_price.setTextColor(Color.parseColor("#34b45b"));
        } else if (TextUtils.equals(status, "2")) {
            vh.servicetype.setText(userName + "-" + bean.getService_name() + "-交易退款");
            vh.tv_price.setText("-" + bean.getAmount() + "元");
            vh.tv_price.setTextColor(Color.parseColor("#ff9933"));
        } else {
            vh.servicetype.setText(bean.getService_name() + "-提现");
            vh.tv_price.setText("-" + bean.getAmount() + "元");
            vh.tv_price.setTextColor(Color.parseColor("#ff9933"));
        }
        // A null time becomes empty, so both substring calls below stay in range.
        String createdAt = bean.getCreated_at() == null ? "" : bean.getCreated_at();
        // 前 10 位是日期，其余是时刻
        vh.tv_time.setText(createdAt.length() > 10 ? createdAt.substring(0, 10) : createdAt);
        vh.tv_time_hour.setText(createdAt.length() > 10 ? createdAt.substring(10) : "");
        return view;
    }

    class ViewHolder {
        TextView tv_price;
        TextView servicetype;
        TextView tv_time;
        TextView tv_time_hour;
    }
}
