/*
 * Binds a list of doctor records to rows showing an avatar, a name, the hospital and project, a
 * two-colour services line, a title line with inline badge images, a publish-state badge and a
 * state button. The title line is built as a SpannableStringBuilder whose badge images replace
 * trailing spaces. Only records whose publish value is 15 get badges. Row 0 also shows a header
 * label and a highlighted divider. A null record gets only a fallback name text.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.widget.BorderTextView;
import com.meldenor.app2.widget.FTextView;

import java.util.ArrayList;
import java.util.List;

public class DcotorsAdapter extends BaseAdapter {

	private List<DoctorBean> doctors = new ArrayList<DoctorBean>();
	private LayoutInflater layoutInflater;
	private Context context;
	public DisplayImageOptions docImgOptions;

	/**
	 * Two font-coloured HTML segments: %1$s is the label and %2$s the value, and getView renders
	 * them with Html.fromHtml.
	 */
	private String strHtml = "<font color='#89C997'>%1$s</font><font color='#999999'>%2$s</font>";

	public DcotorsAdapter(List<DoctorBean> doctors, Context context) {
		super();
		this.doctors = doctors;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return doctors.size();
	}
	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// May be null; the else branch at the end of getView handles that case.
		DoctorBean doctorBean = doctors.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_mydoctor, null);
			viewHolder.img_doctorHead = (ImageView) convertView.findViewById(R.id.img_doctorHead);
			viewHolder.tv_doctorName = (TextView) convertView.findViewById(R.id.tv_doctorname);
			viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			viewHolder.tv_medicalInstitutions = (TextView) convertView.findViewById(R.id.tv_medicalInstitutions);
			viewHolder.tv_services = (TextView) convertView.findViewById(R.id.tv_services);
			viewHolder.btv_state = (BorderTextView) convertView.findViewById(R.id.btv_state);
			viewHolder.tv_state = (FTextView) convertView.findViewById(R.id.btn_state);
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.tv_clinicDoctor = (TextView) convertView.findViewById(R.id.tv_clinicDoctor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (doctorBean != null) {
			ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), viewHolder.img_doctorHead,
					MyApplication.getDocImgOption());
			viewHolder.tv_doctorName.setText(doctorBean.getRealname());
			viewHolder.tv_medicalInstitutions
					.setText(doctorBean.getHospital() + "  " + doctorBean.getProjectname());
			// The services label and the record's services are formatted into strHtml, so the
			// label takes the first colour and the value follows in grey.
			viewHolder.tv_services.setText(Html.fromHtml(String.format(strHtml, "服务项目：", doctorBean.getServices())));
			String title = "";
			// An empty or null title falls back to a fixed prefix followed by the not-set string
			// resource.
			if (TextUtils.isEmpty(doctorBean.getTitle())) {
				title = "职称" + context.getString(R.string.str_notSet);
			} else {
				title = doctorBean.getTitle();
			}
			
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			// Each badge is added by appending three spaces and spanning only the last one with an
			// ImageSpan, so two spaces remain as a gap and the third is drawn as the image.
			// Example: title "T" (length 1) becomes "T   " (length 4) and the span covers index 3
			// to 4; the next badge covers index 6 to 7.
			if(doctorBean.getPublish()==15){
				ssb.append("   ");
				Drawable drawable_sfzrz = context.getResources().getDrawable(R.drawable.sfzrz);
				// ImageSpan sizes the image from the drawable's bounds, and a fresh drawable has
				// empty bounds, so they are set to its minimum width and height.
				drawable_sfzrz.setBounds(0, 0, drawable_sfzrz.getMinimumWidth(), drawable_sfzrz.getMinimumHeight());
				ImageSpan span = new ImageSpan(drawable_sfzrz, DynamicDrawableSpan.ALIGN_BOTTOM);
				ssb.setSpan(span, ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ssb.append("   ");
				Drawable drawable_zyrz = context.getResources().getDrawable(R.drawable.zyrz);
				drawable_zyrz.setBounds(0, 0, drawable_zyrz.getMinimumWidth(), drawable_zyrz.getMinimumHeight());
				ImageSpan span1 = new ImageSpan(drawable_zyrz, DynamicDrawableSpan.ALIGN_BOTTOM);
				ssb.setSpan(span1, ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				
				// special_expert picks a third badge: 1 and 2 each choose a different image, and
				// any other value adds none.
				if(1 == doctorBean.special_expert){
					ssb.append("   ");
					Drawable drawable_gwy = context.getResources().getDrawable(R.drawable.gwy);
					drawable_gwy.setBounds(0, 0, drawable_gwy.getMinimumWidth(), drawable_gwy.getMinimumHeight());
					ImageSpan span2 = new ImageSpan(drawable_gwy, DynamicDrawableSpan.ALIGN_BOTTOM);
					ssb.setSpan(span2, ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}else if(2 == doctorBean.special_expert){
					ssb.append("   ");
					Drawable drawable_ssyxzj = context.getResources().getDrawable(R.drawable.ssyxzj);
					drawable_ssyxzj.setBounds(0, 0, drawable_ssyxzj.getMinimumWidth(), drawable_ssyxzj.getMinimumHeight());
					ImageSpan span2 = new ImageSpan(drawable_ssyxzj, DynamicDrawableSpan.ALIGN_BOTTOM);
					ssb.setSpan(span2, ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				
			}
			
			viewHolder.tv_position.setText(ssb);
			// The publish badge text and style come from DoctorBean's static helper, separately
			// from the title badges.
			DoctorBean.setStateTextByPublish(context.getResources(), doctorBean.getPublish(), viewHolder.btv_state);
			// State 0, 10 and 20 each choose a text and a button colour; any other value sets
			// neither here.
			switch (doctorBean.getState()) {
			case 0:
				viewHolder.tv_state.setText(R.string.str_theInvitation);
				viewHolder.tv_state.setButtonColor(context.getResources().getColor(R.color.orange));
				break;
			case 10:
				viewHolder.tv_state.setText(R.string.str_haveBeanRefuse2);
				viewHolder.tv_state.setButtonColor(context.getResources().getColor(R.color.oldlace));
				break;
			case 20:
				viewHolder.tv_state.setText(R.string.str_haveBeanBind);
				viewHolder.tv_state.setButtonColor(context.getResources().getColor(R.color.green));
				break;
			}

			// Only the first row shows the header label and the green divider. Both branches set
			// the divider and the label, so a reused row is reset either way.
			if (position == 0) {
				viewHolder.line.setBackgroundColor(context.getResources().getColor(R.color.green));
				viewHolder.tv_clinicDoctor.setVisibility(View.VISIBLE);
			} else {
				viewHolder.line.setBackgroundColor(context.getResources().getColor(R.color.back_line_color));
				viewHolder.tv_clinicDoctor.setVisibility(View.GONE);
			}
		} else {
			// For a null record only the name text is set, to a fixed message.
			viewHolder.tv_doctorName.setText("医生信息不存在");
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img_doctorHead;// 医生头像
		TextView tv_doctorName;// 医生姓名
		TextView tv_position;// 职称
		TextView tv_medicalInstitutions;// 所属医院项目
		TextView tv_services;// 服务项目
		BorderTextView btv_state;// 修改后的状态
		FTextView tv_state;// 医生状态
		View line;
		TextView tv_clinicDoctor;
	}

}
