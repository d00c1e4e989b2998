/*
 * Shows a clinic's managers, one row per ManagerBean with a round avatar, real name, mobile number
 * and last login time. It uses a view holder so recycled rows skip the child view lookups.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ManagerBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.util.List;

public class ClinicMultipleAdministratorAdapter extends BaseAdapter {

    private static DisplayImageOptions options;
    private List<ManagerBean> list = null;
    private Context mContext;

    /**
     * The list is kept by reference and must be non-null for getCount.
     */
    public ClinicMultipleAdministratorAdapter(Context mContext, List<ManagerBean> list) {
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
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the four child views only for a new row. A recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clinic_multipleadministrator, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.img_doctorHead = (CircleImageView) convertView.findViewById(R.id.img_doctorHead);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ManagerBean manager = list.get(position);
        // A null bean leaves a recycled row showing whatever it held before.
        if (manager != null) {
            // An empty avatar still goes through the loader with a null URI, so the doctor image
            // options supply the image instead of the previous manager's picture.
            if (!StringUtils.isEmpty(manager.getAvatar())) {
                ImageLoader.getInstance().displayImage(manager.getAvatar(), holder.img_doctorHead, MyApplication.getDocImgOption());
            } else {
                ImageLoader.getInstance().displayImage(null, holder.img_doctorHead, MyApplication.getDocImgOption());
            }
            holder.tv_name.setText(manager.getRealname() + "");
            // An empty mobile becomes a blank field.
            holder.tv_phone.setText(StringUtils.isEmpty(manager.getMobile()) ? "" : manager.getMobile());
            // The last-login label always shows, followed by the login time or by nothing.
            holder.tv_date.setText("上次登录时间  " + (StringUtils.isEmpty(manager.getLast_login()) ? "" : manager.getLast_login()));
        }

        return convertView;
    }

    class ViewHolder {
        CircleImageView img_doctorHead;
        TextView tv_name;
        TextView tv_date;
        TextView tv_phone;
    }
}
