/*
 * Binds partner-service entries to list rows with an image, name, price, clinic and doctor lines,
 * and a bordered status badge. The image is the service avatar URL when one is present, otherwise
 * one of two bundled drawables chosen by whether the service id is 0. The clinic and doctor lines
 * are label/value pairs rendered from one two-colour HTML template. setStateText maps the publish
 * code to the badge text and border colour.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.CooperativeBean;
import com.meldenor.app2.widget.BorderTextView;

import java.util.List;

/**
 * 合作服务
 *
 */
public class PartnersServiceAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<CooperativeBean> list = null;

    /**
     * Two coloured spans, a label then its value, filled by String.format and rendered with
     * Html.fromHtml.
     */
    private String strHtml = "<font color='#89c997'>%1$s</font><font color='#999999'>%2$s</font>";

    public PartnersServiceAdapter(Context context, List<CooperativeBean> list) {
        super();
        this.mContext = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        CooperativeBean cooperativeBean = list.get(position);

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_partners_service, null);

            holder.img_service = (ImageView) view.findViewById(R.id.img_service);
            holder.tv_serviceState = (BorderTextView) view
                    .findViewById(R.id.tv_serviceState);
            holder.tv_serviceName = (TextView) view
                    .findViewById(R.id.tv_serviceName);
            holder.tv_clinicName = (TextView) view
                    .findViewById(R.id.tv_clinicName);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            holder.tv_doctorName = (TextView) view
                    .findViewById(R.id.tv_doctorName);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

            // Text fields are cleared on reuse, before the new values are set below.
            holder.tv_serviceName.setText("");
            holder.tv_clinicName.setText("");
            holder.tv_money.setText("");
            holder.tv_doctorName.setText("");
        }

        // An avatar URL wins. Without one, service id 0 shows the setup drawable and any other id
        // shows the clinic drawable.
        if (!TextUtils.isEmpty(cooperativeBean.getService_avatar())) {
            ImageLoader.getInstance().displayImage(cooperativeBean.getService_avatar(), holder.img_service, MyApplication.getOptions());
        } else if (cooperativeBean.getService_id() == 0) {
            holder.img_service.setImageResource(R.drawable.setup_service);
        } else {
            holder.img_service.setImageResource(R.drawable.clinic_80);
        }

        holder.tv_serviceName.setText(cooperativeBean.getService_name());
        // The price is followed by the currency character; for example, a price of 80 shows "80元".
        holder.tv_money.setText(cooperativeBean.getPrice() + "元");
        // For example, the clinic line shows the label "诊所：" in the first colour, followed by the
        // clinic name in the second.
        holder.tv_clinicName.setText(Html.fromHtml(String.format(strHtml, "诊所：", cooperativeBean.getClinic_name())));
        holder.tv_doctorName.setText(Html.fromHtml(String.format(strHtml, "医生：", cooperativeBean.getDoctor_name())));

        setStateText(cooperativeBean.getPublish(), holder.tv_serviceState);

        return view;
    }

    /**
     * Each known code sets both the text and the border colour; several codes share a colour. Any
     * other code returns without touching the badge, so it keeps whatever text and colour it had.
     */
    public void setStateText(int state, BorderTextView tv_state) {
        // 状态
        // 编辑：0
        // 待审核：5
        // 审核未通过：10
        // 显示中：15
        // 申请更新：18
        // 待审核更新：20
        switch (state) {
            case 0:
                // 未提交
                tv_state.setText(mContext.getString(R.string.str_noexamine));
                tv_state.setBorderColor(mContext.getResources().getColor(
                        R.color.oldlace));

                break;
            case 5:
                // 待审核
                tv_state.setText(mContext.getString(R.string.str_audit));
                tv_state.setBorderColor(mContext.getResources().getColor(
                        R.color.orange));

                break;
            case 10:
                // 审核未通过
                tv_state.setText(mContext.getString(R.string.str_examine_fail));
                tv_state.setBorderColor(mContext.getResources().getColor(
                        R.color.oldlace));

                break;
            case 15:
                // 显示中
                tv_state.setText(mContext.getString(R.string.str_examine_success));
                tv_state.setBorderColor(mContext.getResources().getColor(
                        R.color.main_color));

                break;
            case 18:
                // 申请更新
                tv_state.setText(mContext.getString(R.string.str_apply_update));
                tv_state.setBorderColor(mContext.getResources().getColor(
                        R.color.orange));

                break;
            case 20:
                // 待审核更新
                tv_state.setText(mContext
                        .getString(R.string.str_apply_updating));
                tv_state.setBorderColor(mContext.getResources().getColor(
                        R.color.orange));

                break;
            default:
                break;
        }
    }

    /**
     * Cached child views for one partner-service row, kept as the row's tag.
     */
    class ViewHolder {
        ImageView img_service;

        BorderTextView tv_serviceState;
        TextView tv_serviceName, tv_clinicName, tv_money, tv_doctorName;

    }
}
