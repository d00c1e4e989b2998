/*
 * Binds a list of revenue records to rows showing a title, date, signed amount in yuan and a
 * description. getView reuses each row's holder and clears its four texts. It then fills them in
 * three passes: the type switch sets the title (and for most types the amount), the service-type
 * check may replace the description, and a final block for type 4 sets the withdrawal status text
 * and amount. Later passes overwrite earlier ones, so their order decides which description is
 * shown.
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
import com.meldenor.app2.json.bean.base.UserRevenueBreakdownBean;
import com.meldenor.app2.yjk.utils.LogUtil;

import java.math.BigDecimal;
import java.util.List;

public class RevenueDetailsAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<UserRevenueBreakdownBean> list = null;

	public RevenueDetailsAdapter(Context mContext,
			List<UserRevenueBreakdownBean> list) {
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

		UserRevenueBreakdownBean doctorRevenueBreakdown = list.get(position);

		ViewHolder vh = null;

		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_doctor_revenuedetails, null);
			vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
			vh.tv_date = (TextView)view.findViewById(R.id.tv_date);
			vh.tv_money = (TextView)view.findViewById(R.id.tv_money);
			vh.tv_description = (TextView)view.findViewById(R.id.tv_description);
			view.setTag(vh);

		} else {
			// Recycled rows are blanked first because several branches below set only some of the
			// fields; without this a row could show another record's date or description.
			vh = (ViewHolder) view.getTag();
			vh.tv_title.setText("");
			vh.tv_date.setText("");
			vh.tv_money.setText("");
			vh.tv_description.setText("");
		}
		//时间
		if(!"".equals(doctorRevenueBreakdown.getCreated_at())){
			vh.tv_date.setText(doctorRevenueBreakdown.getCreated_at());
		}
		// The amount passes through a double and is rounded half-up to two places, so 3.5 becomes
		// "3.50" and 7 becomes "7.00"; each branch adds the sign itself.
		String money = new BigDecimal(doctorRevenueBreakdown.getMoney().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		LogUtil.i("tv_money","--00"+doctorRevenueBreakdown.getMinus());
		switch (doctorRevenueBreakdown.getType()) {
			case 1:
				//分成
				vh.tv_title.setText(TextUtils.equals(doctorRevenueBreakdown.getMinus(), "-") ? "退款":"分成");
				// A minus of "-" marks an outgoing amount: the title switches to the refund label
				// and the amount is shown red with a leading minus; any other value is shown green
				// with a plus.
				if (TextUtils.equals(doctorRevenueBreakdown.getMinus(), "-")) {
					vh.tv_money.setTextColor(Color.parseColor("#ff3333"));
					vh.tv_money.setText("-" + money + "元");
				} else {
					vh.tv_money.setTextColor(Color.parseColor("#34b45b"));
					vh.tv_money.setText("+" + money + "元");
				}
				break;
			// Uses the same sign rule as type 1, but the "-" case is titled as consumption and the
			// other case as refund.
			case 2:
				//退款
				vh.tv_title.setText(TextUtils.equals(doctorRevenueBreakdown.getMinus(), "-") ? "消费":"退款");
				if (TextUtils.equals(doctorRevenueBreakdown.getMinus(), "-")) {
					vh.tv_money.setTextColor(Color.parseColor("#ff3333"));
					vh.tv_money.setText("-" + money + "元");
				} else {
					vh.tv_money.setTextColor(Color.parseColor("#34b45b"));
					vh.tv_money.setText("+" + money + "元");
				}
				break;
			// Top-ups are always shown as a green positive amount with a success description,
			// though a service type of 5 or 6 below replaces that description.
			case 3:
				//充值 
				vh.tv_title.setText("充值");
				vh.tv_money.setTextColor(Color.parseColor("#34b45b"));
				vh.tv_money.setText("+" + money + "元");
				vh.tv_description.setText("充值成功");
				break;

			// Only the title is set here; the amount and status text for withdrawals come from the
			// type 4 block after the service-type check.
			case 4:
				//提现
				vh.tv_title.setText("提现");
				break;
			default:
				// Characters 4 and 5 of the remark become the title, so a remark shorter than
				// 6 characters falls back to the default title.
				if (doctorRevenueBreakdown.getRemark().length()  >= 6) {
					vh.tv_title.setText(doctorRevenueBreakdown.getRemark().substring(4,6));
				}else {
					vh.tv_title.setText("历史数据");
				}
				break;
		}
		//判断服务类型
		if(TextUtils.equals(doctorRevenueBreakdown.getService_type(), "5")){
			vh.tv_description.setText(doctorRevenueBreakdown.getUser_name()+"  "+ "视频咨询");
		}
		else if(TextUtils.equals(doctorRevenueBreakdown.getService_type(), "6")){
			vh.tv_description.setText(doctorRevenueBreakdown.getUser_name()+"  "+"语音咨询");
		}
		if(doctorRevenueBreakdown.getType() == 4){
			//提现
			LogUtil.i("getType","---"+doctorRevenueBreakdown.getState());
			// State 15 reads as success only when minus is "-"; unknown states keep whatever
			// description the service-type check left.
			switch (doctorRevenueBreakdown.getState()) {
				case 5:
					vh.tv_description.setText("提现审核");
					break;

				case 10:
					vh.tv_description.setText("审核失败");
					break;

				case 15:
					vh.tv_description.setText(TextUtils.equals(doctorRevenueBreakdown.getMinus(), "-") ? "审核成功" : "审核失败");
					break;

				case 20:
					vh.tv_description.setText("提现成功");
					break;

				default:
					break;
			}
			// Withdrawal amounts follow the same red minus / green plus rule as types 1 and 2.
			if("-".equals(doctorRevenueBreakdown.getMinus())){
				vh.tv_money.setTextColor(Color.parseColor("#ff3333"));
				vh.tv_money.setText("-" + money + "元");
			}else{
				vh.tv_money.setTextColor(Color.parseColor("#34b45b"));
				vh.tv_money.setText("+" + money + "元");
			}
		}

		return view;
	}

	/**
	 * Holds the four text views found once per inflated row and stored as that row's tag.
	 */
	class ViewHolder {
		TextView tv_title;
		TextView tv_date;
		TextView tv_money;
		TextView tv_description;
	}

	
}
