/*
 * Lists patients for a referral, each row with a letter header, avatar, name and mobile number
 * from a VermicelliBean. The base letter-sort adapter holds the list and gets each item's letter
 * through sortLetters. getView asks it, through showLetter, to set up the header for the row's
 * position.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;

import java.util.List;

/**
 * 转诊选择患者（粉丝）列表，按姓名拼音首字母分组：每组第一行显示字母标题，供侧边字母栏定位。
 */
public class ReferralPatientSortAdapter extends LetterSortAdapter<VermicelliBean> {
    private Context mContext;

    public ReferralPatientSortAdapter(Context mContext, List<VermicelliBean> list) {
        // The list is handed to the base class; getView reads it back through the inherited list
        // field.
        super(list);
        this.mContext = mContext;
    }

    @Override
    protected String sortLetters(VermicelliBean item) {
        return item.getSortLetters();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_referral_patient, null);
            vh.tv_letter = (TextView) view.findViewById(R.id.tv_letter);
            vh.img_doctorHead = (CircleImageView) view.findViewById(R.id.img_doctorHead);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            vh.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        VermicelliBean bean = list.get(position);
        // Run on each bind, because the header depends on the position, not on the reused view.
        showLetter(vh.tv_letter, position);
        // Patient avatars load with the same doctor image options used for doctors' rows.
        ImageLoader.getInstance().displayImage(bean.getAvatar(), vh.img_doctorHead, MyApplication.getDocImgOption());
        vh.tv_name.setText(bean.getRealname());
        vh.tv_phone.setText(bean.getMobile());
        return view;
    }

    class ViewHolder {
        TextView tv_letter;
        CircleImageView img_doctorHead;
        TextView tv_name;
        TextView tv_phone;
    }
}
