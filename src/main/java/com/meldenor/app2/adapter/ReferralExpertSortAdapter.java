/*
 * Lists referral doctors in rows with a letter header, a round avatar, name, title and hospital.
 * The letter-sort base class receives the list through the constructor and learns each doctor's
 * letter through sortLetters. getView hands the row's letter view and position to the base class's
 * showLetter and fills the rest from the ReferralDoctorBean.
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
import com.meldenor.app2.json.bean.ReferralDoctorBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;

import java.util.List;

/**
 * 转诊选择专家列表，按姓名拼音首字母分组：每组第一行显示字母标题，供侧边字母栏定位。
 */
public class ReferralExpertSortAdapter extends LetterSortAdapter<ReferralDoctorBean> {
    private Context mContext;

    public ReferralExpertSortAdapter(Context mContext, List<ReferralDoctorBean> list) {
        // The list goes to the base class, which owns the list field read in getView.
        super(list);
        this.mContext = mContext;
    }

    @Override
    protected String sortLetters(ReferralDoctorBean item) {
        // Returns the letter already stored on the bean; no letter is computed here.
        return item.getSortLetters();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_referral_expert, null);
            vh.tv_letter = (TextView) view.findViewById(R.id.tv_letter);
            vh.img_doctorHead = (CircleImageView) view.findViewById(R.id.img_doctorHead);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            vh.tv_professional = (TextView) view.findViewById(R.id.tv_professional);
            vh.tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        ReferralDoctorBean bean = list.get(position);
        // Called on every bind, so a reused row's header is decided for its new position.
        showLetter(vh.tv_letter, position);
        // The avatar loads through the shared ImageLoader with the app's doctor image options;
        // calling it on each bind points a recycled image view at this row's address.
        ImageLoader.getInstance().displayImage(bean.getAvatar(), vh.img_doctorHead, MyApplication.getDocImgOption());
        vh.tv_name.setText(bean.getRealname());
        vh.tv_professional.setText(bean.getTitle());
        vh.tv_hospital.setText(bean.getHospital());
        return view;
    }

    class ViewHolder {
        TextView tv_letter;
        CircleImageView img_doctorHead;
        TextView tv_name;
        TextView tv_professional;
        TextView tv_hospital;
    }
}
