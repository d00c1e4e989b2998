/*
 * Binds a list of broker income records to list rows, reusing each inflated row through a holder
 * kept in the view's tag. For each record the status picks the label text and the sign and color
 * of the amount. The created_at string is split into a date part and a time part, shown in two
 * separate fields.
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
import com.meldenor.app2.json.bean.GetBrokerIncomeBean;

import java.util.List;

public class MangerIncomeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied. getCount and getView read it directly, so a null
     * list throws, and changes made by the caller appear after notifyDataSetChanged.
     */
    private List<GetBrokerIncomeBean> list = null;
    /**
     * These three fields only carry values of the record being bound within one getView call, and
     * the next call overwrites them.
     */
    private String statusStr;
    private String serviceName;
    private String userName;

    public MangerIncomeAdapter (Context context, List<GetBrokerIncomeBean> list){
        this.context = context;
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
        ViewHolder viewHolder;
        GetBrokerIncomeBean getBrokerIncomeBean = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            // The row is inflated with a null parent, so the root element's own layout_width and
            // layout_height attributes are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_income, null);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.servicetype = (TextView) view.findViewById(R.id.servicetype);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_time_hour = (TextView) view.findViewById(R.id.tv_time_hour);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        statusStr = getBrokerIncomeBean.getStatus();
        serviceName = getBrokerIncomeBean.getService_name();
        userName = getBrokerIncomeBean.getUser_name();
        // Status "1" is shown as income with a "+" in green, "2" as a refund with a "-" in orange.
        // Any other status is a withdrawal, shown with a "-" in orange as in MyIncomeAdapter.
        if(TextUtils.equals(statusStr,"1")){
            // User names longer than six characters are cut to their first four plus "...", so
            // "ABCDEFGH" becomes "ABCD..."; names of up to six characters are shown whole.
            if(getBrokerIncomeBean.getUser_name().length()>6){
                viewHolder.servicetype.setText(userName.substring(0,4) + "..." + "-" + serviceName + "-收益发放");
            }else{
                viewHolder.servicetype.setText(userName + "-" + serviceName + "—收益发放");
            }
            viewHolder.tv_price.setText("+" + getBrokerIncomeBean.getAmount() + "元");
            viewHolder.tv_price.setTextColor(Color.parseColor("#34b45b"));
        }else if(TextUtils.equals(statusStr,"2")){
            if (getBrokerIncomeBean.getUser_name().length()>6) {
                viewHolder.servicetype.setText(userName.substring(0, 4) + "..." + "-" + serviceName + "-交易退款");
            }else{
                viewHolder.servicetype.setText(userName + "-" + serviceName + "—交易退款");
            }
            viewHolder.tv_price.setText("-" + getBrokerIncomeBean.getAmount() + "元");
            viewHolder.tv_price.setTextColor(Color.parseColor("#ff9933"));
        }else{
            // The withdrawal label names only the service, not the user.
            viewHolder.servicetype.setText(getBrokerIncomeBean.getService_name() + "-提现");
            viewHolder.tv_price.setText("-" + getBrokerIncomeBean.getAmount() + "元");
            viewHolder.tv_price.setTextColor(Color.parseColor("#ff9933"));
        }
        // created_at must have at least ten characters. The first ten go to the date field, and
        // everything from index 10 on, including any separator, goes to the time field; a shorter
        // string throws StringIndexOutOfBoundsException.
        viewHolder.tv_time.setText(getBrokerIncomeBean.getCreated_at().substring(0,10));
        viewHolder.tv_time_hour.setText(getBrokerIncomeBean.getCreated_at().substring(10));
        return view;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_price;
        TextView tv_time;
        TextView tv_time_hour;
        TextView servicetype;
    }
}
