/*
 * Binds user records to rows with avatar, name, mobile number and a verification label. getView
 * reuses a holder per row, clears its texts, loads the avatar through the shared ImageLoader, and
 * styles the avatar border and label color from the record. The display options are built lazily
 * once and kept in a static field shared by all instances.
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
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.widget.FTextView;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.util.List;

public class VermicelliAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<VermicelliBean> list = null;
	/**
	 * Shared by every instance and built on first use by getOptions.
	 */
	private static DisplayImageOptions options;

	public VermicelliAdapter(Context mContext, List<VermicelliBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		VermicelliBean vermicelliBean = list.get(position);

		ViewHolder vh = null;

		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_vermicelli, null);
			vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
			vh.tv_role = (FTextView) view.findViewById(R.id.tv_role);
			vh.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			vh.img_doctorHead = (CircleImageView)view.findViewById(R.id.img_doctorHead);
			view.setTag(vh);

		} else {
			vh = (ViewHolder) view.getTag();
			vh.tv_name.setText("");
			vh.tv_role.setText("");
			vh.tv_phone.setText("");
		}
		// The load starts even for an empty avatar, in which case the options show the placeholder
		// for an empty URI.
		ImageLoader.getInstance().displayImage(vermicelliBean.getAvatar(), vh.img_doctorHead, getOptions());
		// Only a non-empty avatar gets a colored border of width 2; width 0 clears a border left
		// from a recycled row.
		if(!StringUtils.isEmpty(vermicelliBean.getAvatar())){
			vh.img_doctorHead.setBorderColor(mContext.getResources().getColor(R.color.color_header_border));
			vh.img_doctorHead.setBorderWidth(2);
		} else {
			vh.img_doctorHead.setBorderWidth(0);
		}

		vh.tv_name.setText(vermicelliBean.getRealname());
		vh.tv_phone.setText(vermicelliBean.getMobile());
		// Verified equal to 1 gives the certified text on green; any other value gives the
		// uncertified text in the in-progress color.
		if (vermicelliBean.getVerified() == 1) { //1实名
			vh.tv_role.setText("实名认证");
			vh.tv_role.setButtonColor(mContext.getResources().getColor(R.color.green));
		}else {
			vh.tv_role.setText("未实名认证");
			vh.tv_role.setButtonColor(mContext.getResources().getColor(R.color.inprogress_color));
		}

		
		return view;
	}

	/**
	 * Builds the options on the first call; later calls return the same object.
	 */
	public static DisplayImageOptions getOptions() {
		if (null == options) {
			initOptions();
		}
		return options;
	}

	public static void initOptions() {
		// The same placeholder covers loading, empty URI and failed loads; images are cached on
		// disk but not in memory, and EXIF parameters are taken into account.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.doctor_image1).showImageForEmptyUri(R.drawable.doctor_image1).showImageOnFail(R.drawable.doctor_image1).considerExifParams(true).cacheInMemory(false).// default
														cacheOnDisc(true).build();
	}
	class ViewHolder {
		TextView tv_name;
		FTextView tv_role;
		TextView tv_phone;
		CircleImageView img_doctorHead;
	}
}
