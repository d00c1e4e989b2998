/*
 * Read-only list of partners, each row showing a name, a mobile number and a percentage share,
 * with views reused through a ViewHolder.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.PartnerBean;

import java.util.List;

/**
 * 医生查看拆分结算：每行显示一位合作伙伴的姓名、手机号和分成比例（只读）。
 */
public class DoctorDivideintoSetupAdapter extends BaseAdapter {
    private Context mContext;
    private List<PartnerBean> list;

    public DoctorDivideintoSetupAdapter(Context mContext, List<PartnerBean> list) {
        this.mContext = mContext;
        // Kept by reference, so the caller's later changes show after notifyDataSetChanged.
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_divideinto_partner, null);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            vh.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            vh.tv_percent = (TextView) view.findViewById(R.id.tv_percent);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        PartnerBean partnerBean = list.get(position);
        vh.tv_name.setText(partnerBean.getRealname());
        vh.tv_phone.setText(partnerBean.getMobile());
        // The share is shown with a percent sign appended, for example 30 is shown as "30%".
        vh.tv_percent.setText(partnerBean.getPercent() + "%");
        return view;
    }

    /**
     * Caches the three text views of a row so they are found only once per inflated row.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_percent;
    }
}
