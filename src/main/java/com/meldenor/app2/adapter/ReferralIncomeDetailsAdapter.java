/*
 * Lists referral income entries from ReferralIncomeBean. Description and time are copied as
 * stored, while the bean's minus field picks both the sign in front of the money and its color.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ReferralIncomeBean;

import java.util.List;

/**
 * 转诊收入明细列表：说明、时间和带正负号的金额（收入绿色，支出橙色）。
 */
public class ReferralIncomeDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReferralIncomeBean> list;

    public ReferralIncomeDetailsAdapter(Context mContext, List<ReferralIncomeBean> list) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_referral_income, null);
            vh.tv_content = (TextView) view.findViewById(R.id.tv_content);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            vh.tv_money = (TextView) view.findViewById(R.id.tv_money);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        ReferralIncomeBean bean = list.get(position);
        vh.tv_content.setText(bean.getDescriptions());
        vh.tv_time.setText(bean.getCreated_at());
        // Only the exact string "+" counts as income; null, "-" or any other value gives a minus
        // sign and orange, and calling equals on the literal avoids a null check.
        boolean income = "+".equals(bean.getMinus());
        // The money is printed with two decimals, so 12.5 shows as +12.50元 for income;
        // String.format uses the default locale, which decides the decimal separator.
        vh.tv_money.setText((income ? "+" : "-") + String.format("%.2f", bean.getMoney()) + "元");
        vh.tv_money.setTextColor(mContext.getResources().getColor(income ? R.color.green : R.color.orange));
        return view;
    }

    class ViewHolder {
        TextView tv_content;
        TextView tv_time;
        TextView tv_money;
    }
}
