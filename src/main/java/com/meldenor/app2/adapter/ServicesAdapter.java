/*
 * Binds service entries to rows with icon, name, price, state label and optional description,
 * grouped into online and offline sections. The map passed in gives, under keys 1 and 0, the row
 * positions where the online and offline section headers are drawn, and getView compares each
 * position against them to show a header or a divider. Rows are recycled, so each call sets
 * visibility on the views it touches. Later steps can override earlier ones, such as an avatar URL
 * replacing the default icon.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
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
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.widget.BorderTextView;
import com.meldenor.app2.widget.FTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServicesAdapter extends BaseAdapter {

	private String strHtmlPhone = "<font color='#00CC00'>%1$s</font><font color='#999999'>%2$s</font>";
	private List<ServiceBean> list = new ArrayList<>();
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Key 1 holds the position that gets the online header and key 0 the position that gets the
	 * offline header; a missing key means that header is never shown.
	 */
	private Map<Integer,Integer> map;
	public ServicesAdapter(List<ServiceBean> list, Map<Integer,Integer> map,Context cotext) {
		this.list = list;
		this.map = map;
		this.layoutInflater = LayoutInflater.from(cotext);
		this.context = cotext;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		ServiceBean bean = list.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_service, null);
			holder.img_service = (ImageView) convertView
					.findViewById(R.id.img_service);
			holder.img_mask = (ImageView) convertView
					.findViewById(R.id.img_mask);
			holder.tv_serviceName = (TextView) convertView
					.findViewById(R.id.tv_serviceName);
			holder.tv_serviceMoney = (TextView) convertView
					.findViewById(R.id.tv_serviceMoney);
			holder.tv_state = (BorderTextView) convertView
					.findViewById(R.id.btv_serviceState);
			holder.ftv_customService = (FTextView) convertView
					.findViewById(R.id.btn_custom_service);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			holder.layout_service_title = convertView.findViewById(R.id.layout_service_title);
			holder.tv_service_title = (TextView) convertView.findViewById(R.id.tv_service_title);
			holder.v_line = convertView.findViewById(R.id.view_line);
			holder.v_line_bottom = convertView.findViewById(R.id.view_line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_serviceName.setText(bean.getService_name());
        // The mask starts hidden on each bind so a recycled row from a custom service does not
        // keep its badge.
        holder.img_mask.setVisibility(View.GONE);
        if (bean.getService_id() == 0) {//自定义服务
            holder.img_mask.setVisibility(View.VISIBLE);
            // Custom services get a colored badge when online equals 1 and a gray one otherwise.
            if (bean.getOnline() == 1) {
                holder.img_mask.setImageResource(R.drawable.customlabel_56);
            }else {
                holder.img_mask.setImageResource(R.drawable.customlabel_gray_56);
            }
            holder.img_service.setImageResource(R.drawable.customservice_gray_56);
            holder.ftv_customService.setVisibility(View.GONE);
        }else {
            holder.img_service.setImageResource(R.drawable.clinic_80);
            holder.ftv_customService.setVisibility(View.GONE);
        }
		// 服务ID为3、7、4、5时隐藏状态标签
		if (bean.getService_id() == 3 || bean.getService_id() == 7
				|| bean.getService_id() == 4 || bean.getService_id() == 5) {

			holder.tv_state.setVisibility(View.GONE);
			holder.ftv_customService.setVisibility(View.GONE);

		} else {
            holder.ftv_customService.setVisibility(View.GONE);
			holder.tv_state.setVisibility(View.VISIBLE);

		}

		// Runs after the resource icons above, so a non-empty avatar URL replaces them once
		// loaded; an empty one keeps the local icon.
		if (!TextUtils.isEmpty(bean.getService_avatar())) {
			ImageLoader.getInstance().displayImage(bean.getService_avatar(), holder.img_service, MyApplication.getOptions());
		}

		// Services with off_public equal to 1 show no state label and an empty price.
		if (bean.getOff_public() == 1) {
			holder.ftv_customService.setVisibility(View.GONE);
			holder.tv_state.setVisibility(View.GONE);
			holder.tv_serviceMoney.setText("");
		} else {
            // Service 5 hides its price view; every other id makes it visible again, which undoes
            // a hide left on a recycled row.
            if (bean.getService_id() == 5) {
                holder.tv_serviceMoney.setVisibility(View.GONE);
            }else {
                // Custom services append their unit, so price 50 with unit U gives "50元/U"; other
                // services give "50元".
                String priceStr;
                if (bean.getService_id() == 0) {
                    priceStr = bean.getPrice() + "" + "元/" + bean.getUnit();
                }else {
                    priceStr = bean.getPrice() + "" + "元";
                }
                holder.tv_serviceMoney.setText(priceStr);
                holder.tv_serviceMoney.setVisibility(View.VISIBLE);
            }
		}
        // The Integer from the map is unboxed to compare with the int position; the online header
        // wins if both keys hold the same position, and header rows hide the top divider.
        if (map.get(1) != null && map.get(1) == position ){
			holder.layout_service_title.setVisibility(View.VISIBLE);
			holder.tv_service_title.setText("已上线服务");
			holder.v_line.setVisibility(View.GONE);
		} else if (map.get(0) != null && map.get(0) == position ) {
			holder.layout_service_title.setVisibility(View.VISIBLE);
			holder.tv_service_title.setText("未上线服务");
			holder.v_line.setVisibility(View.GONE);
		}else {
			holder.v_line.setVisibility(View.VISIBLE);
			holder.layout_service_title.setVisibility(View.GONE);
		}


        //服务描述为空时不显示
        if (!TextUtils.isEmpty(bean.getPublic_descriptions())) {
            holder.tv_des.setVisibility(View.VISIBLE);
            holder.tv_des.setText(bean.getPublic_descriptions());
        } else {
            holder.tv_des.setVisibility(View.GONE);
        }
		holder.v_line_bottom.setVisibility(View.GONE);
		// The bottom divider appears only on the row just before the offline header, e.g. key 0
		// mapped to 4 shows it on row 3.
		if (map.get(0) != null && (map.get(0)-1) == position ) {
			holder.v_line_bottom.setVisibility(View.VISIBLE);
		}

		// ServiceBean fills the state label text from the publish value, even when the label is
		// hidden.
		ServiceBean.setStateText(context.getResources(), bean.getPublish(), holder.tv_state);

		return convertView;
	}

	/**
	 * Caches the row's views after one findViewById pass and is stored as the row tag.
	 */
	class ViewHolder {
		ImageView img_service, img_mask;
		TextView tv_serviceName, tv_serviceMoney, tv_des, tv_service_title;
		BorderTextView tv_state;
		FTextView ftv_customService;
		View v_line, v_line_bottom;
		View layout_service_title;
	}
    
}
