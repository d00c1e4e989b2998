/*
 * Lists past referrals. Each ReferralHistoryBean gives a patient line, a receiving-doctor line and
 * a time line; the first two get fixed labels and the time is shown as stored.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ReferralHistoryBean;

import java.util.List;

/**
 * 转诊历史记录列表：患者、接诊医生和转诊时间。
 */
public class ReferralHistoricalrecordsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; the row count follows the list's current size.
     */
    private List<ReferralHistoryBean> list;

    public ReferralHistoricalrecordsAdapter(Context mContext, List<ReferralHistoryBean> list) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_referral_history, null);
            vh.tv_patient = (TextView) view.findViewById(R.id.tv_patient);
            vh.tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            // The holder on the tag lets recycled rows skip the three lookups.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        ReferralHistoryBean bean = list.get(position);
        // The labels are joined to the names at bind time, so the bean holds only the bare names.
        vh.tv_patient.setText("患者：" + bean.getUser_name());
        vh.tv_doctor.setText("转诊至：" + bean.getDoctor_name());
        // Time text is copied as is, without parsing or formatting.
        vh.tv_time.setText(bean.getCreated_at());
        return view;
    }

    class ViewHolder {
        TextView tv_patient;
        TextView tv_doctor;
        TextView tv_time;
    }
}
