/*
 * Binds orders to rows of the order list. For each order, only its first order item supplies the
 * service name, icon, price unit, item type and doctor. The item type picks the middle section:
 * type 2 hides the appointment fields, types 5 and 6 show the order id and hide the dial button,
 * and every other type shows the service time and address. The dial button carries the order's
 * user as its tag. onClick asks for confirmation in a dialog, then places a phone call to that
 * user. When the login type is "2", the doctor line is hidden.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.json.bean.OrderItemBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.PublicUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 服务的listview
 *
 */
public class OrdersAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * HTML template with two coloured font spans, the doctor's name then the mobile number, filled
     * by String.format and rendered with Html.fromHtml.
     */
    private String prompt;
    private Context mContext = null;
    private List<OrderBean> list = null;

    public OrdersAdapter(Context context, List<OrderBean> list) {
        super();
        this.mContext = context;
        this.list = list;

        prompt = "<font color='#707070'>%1$s</font> <font color='#34b45b'>%2$s</font>";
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
        OrderBean orderBean = list.get(position);
        // Only the first order item is used. An empty item list gives null here and sends the row
        // to the placeholder branch at the end; getOrder_item itself must not return null.
        OrderItemBean orderItem = orderBean.getOrder_item().isEmpty() ? null
                : orderBean.getOrder_item().get(0);


        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_myorder,
                    null);

            holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            holder.tv_doctorInfo = (TextView) view
                    .findViewById(R.id.tv_doctorInfo);
            holder.tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);

            holder.img_outpatient_icon = (ImageView) view
                    .findViewById(R.id.img_outpatient_icon);
            holder.img_people_icon = (ImageView) view
                    .findViewById(R.id.img_people_icon);

            holder.img_dial = (ImageView) view.findViewById(R.id.img_dial);

            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_haveNewMsg = (TextView) view.findViewById(R.id.tv_haveNewMsg);
            holder.tv_appointment_time = (TextView) view
                    .findViewById(R.id.tv_appointment_time);
            holder.tv_appointment_address = (TextView) view
                    .findViewById(R.id.tv_appointment_address);
            holder.tv_people_name = (TextView) view
                    .findViewById(R.id.tv_people_name);
            holder.tv_createTime = (TextView) view
                    .findViewById(R.id.tv_createTime);

            holder.tv_appointmentTime = (TextView) view
                    .findViewById(R.id.tv_appointmentTime);
            // Saves the label text from the freshly inflated layout before any bind changes it, so
            // the default type branch can restore it after a type 5 or 6 row replaced it with the
            // order-number caption.
            holder.appointmentTimeLabel = holder.tv_appointmentTime.getText();
            holder.tv_appointmentAddress = (TextView) view
                    .findViewById(R.id.tv_appointmentAddress);

            // The listener is attached once per inflated row; which user to call comes from the
            // tag that each bind updates.
            holder.img_dial.setOnClickListener(this);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

            // Price and doctor info are cleared on reuse because the branches below do not always
            // set them.
            holder.tv_price.setText("");
            holder.tv_doctorInfo.setText("");
        }
        // The dial button is made visible first; the type 5/6 branch and the no-user case hide it
        // again.
        if (orderItem != null) {
            holder.img_dial.setVisibility(View.VISIBLE);

            if (orderBean.getMessagecount() > 0) {
                holder.tv_haveNewMsg.setVisibility(View.VISIBLE);
            } else {
                holder.tv_haveNewMsg.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(
                    orderItem.getService_avatar(), holder.img_outpatient_icon,
                    MyApplication.getOptions());

            holder.tv_title.setText(orderItem.getService_name());

            // The unit, when present, follows a slash. For example, an amount of "100" with unit
            // "hour" shows "100元/hour", and with no unit it shows "100元".
            if (TextUtils.isEmpty(orderItem.getUnit())) {
                holder.tv_price.setText(orderBean.getStringAmount() + "元");
            } else {
                holder.tv_price.setText(orderBean.getStringAmount() + "元/" + orderItem.getUnit());
            }

            if (orderItem.getType() == 2) {
                holder.tv_appointment_time.setVisibility(View.GONE);
                holder.tv_appointment_address.setVisibility(View.GONE);

                holder.tv_appointmentTime.setVisibility(View.GONE);
                holder.tv_appointmentAddress.setVisibility(View.GONE);
            } else if (orderItem.getType() == 5 || orderItem.getType() == 6) {
                // 显示订单编号，不显示拨号按钮
                holder.tv_appointment_time.setVisibility(View.GONE);
                holder.tv_appointment_address.setVisibility(View.GONE);

                // tv_appointmentTime is the caption and tv_appointment_time the value. Here the
                // caption becomes the order-number text and the value becomes the order id, and
                // the value view is made visible again after the line above hid it.
                holder.tv_appointmentTime.setVisibility(View.VISIBLE);
                holder.tv_appointmentTime.setText("订单编号: ");
                holder.tv_appointmentAddress.setVisibility(View.GONE);

                holder.tv_appointment_time.setVisibility(View.VISIBLE);
                holder.tv_appointment_time.setText(orderBean.getId());

                holder.img_dial.setVisibility(View.GONE);
            } else {
                // Any other type shows both caption/value pairs and restores the caption saved at
                // inflation.
                holder.tv_appointment_time.setVisibility(View.VISIBLE);
                holder.tv_appointment_address.setVisibility(View.VISIBLE);

                holder.tv_appointmentTime.setVisibility(View.VISIBLE);
                holder.tv_appointmentAddress.setVisibility(View.VISIBLE);

                holder.tv_appointmentTime.setText(holder.appointmentTimeLabel);
                holder.tv_appointment_time.setText(orderItem.getService_time());
                holder.tv_appointment_address.setText(orderItem
                        .getService_address());
            }

            // The creation time is shortened to minute precision and followed by a suffix that
            // reads as "generated this order".
            holder.tv_createTime.setText(PublicUtil.chengaDateStyle(
                            orderBean.getCreated_at(), "yyyy-MM-dd HH:mm:ss",
                            "yyyy/MM/dd HH:mm")
                    + "生成该订单");

            // When the login type is "2", the doctor line is hidden. Otherwise it is shown only
            // when the first item's doctor has a non-empty real name, and getDoctor must not
            // return null.
            if ("2".equals(MyApplication.getInstance().loginType)) {
                holder.tv_doctorInfo.setVisibility(View.GONE);
                holder.tv_doctor.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(orderItem.getDoctor().getRealname())) {
                    String docName = orderItem.getDoctor().getRealname();

                    // Names longer than five characters are cut to five and followed by "...". For
                    // example, a seven-character name shows its first five characters plus "...",
                    // followed by the mobile number in the second span.
                    holder.tv_doctorInfo.setText(Html.fromHtml(String.format(
                            prompt,
                            docName.length() > 5 ? docName.substring(0, 5)
                                    + "..." : docName, orderItem.getDoctor()
                                    .getMobile())));
                    holder.tv_doctorInfo.setVisibility(View.VISIBLE);
                    holder.tv_doctor.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_doctorInfo.setVisibility(View.GONE);
                    holder.tv_doctor.setVisibility(View.GONE);
                }
            }

            // The user becomes the dial button's tag for onClick. Without a user, the button is
            // hidden so it cannot be tapped with an old tag.
            if (orderBean.getUser() != null) {
                holder.img_dial.setTag(orderBean.getUser());

                ImageLoader.getInstance().displayImage(
                        orderBean.getUser().getAvatar(),
                        holder.img_people_icon, MyApplication.getDocImgOption());

                if (orderBean.getUser().getBirthday() != null) {
                    // Age is the current year minus the first four characters of the birthday; it
                    // counts calendar years only, ignoring month and day.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                    int currentYear = Integer.parseInt(formatter
                            .format(new Date()));

                    int birthYear = Integer.parseInt(orderBean.getUser()
                            .getBirthday().substring(0, 4));
                    int age = currentYear - birthYear;
                    // Names longer than six characters keep their first four followed by "...".
                    // Sex 0 shows the female label and any other value the male label, and the age
                    // follows with the years suffix.
                    if (orderBean.getUser().getRealname().length() > 6) {
                        holder.tv_people_name.setText(orderBean.getUser()
                                .getRealname().substring(0, 4)
                                + ".../"
                                + ("0".equals("" + orderBean.getUser().getSex()) ? "女"
                                : "男") + "/" + age + "岁");
                    } else {
                        holder.tv_people_name.setText(orderBean.getUser()
                                .getRealname()
                                + "/"
                                + ("0".equals("" + orderBean.getUser().getSex()) ? "女"
                                : "男")
                                + "/"
                                + age
                                + "岁");
                    }
                } else {
                    holder.tv_people_name.setText(orderBean.getUser()
                            .getRealname()
                            + "/"
                            + ("0".equals("" + orderBean.getUser().getSex()) ? "女"
                            : "男"));
                }
            } else {
                holder.img_dial.setVisibility(View.GONE);
            }

            // The status line comes from the order's status-based title.
            holder.tv_msg.setText(orderBean.getTitleByStatus());
        } else {
            // Orders without items show only a placeholder title and no dial button.
            holder.tv_title.setText("订单信息为空");
            holder.img_dial.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * The tag is the MemberBean set in getView. The dialog cannot be dismissed by cancelling, so
     * the user must press a button. Confirming starts ACTION_CALL with a tel: URI of the member's
     * mobile number; the negative handler does nothing itself.
     */
    @Override
    public void onClick(View v) {
        final MemberBean userBean = (MemberBean) v.getTag();

        // 打给病人
        new IOSAlertDialog(mContext)
                .builder()
                .setPrompt_content_value(
                        "\n确定要拨打" + userBean.getRealname() + "的手机\""
                                + userBean.getMobile() + "\"吗？")
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.str_title_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:"
                                                + userBean.getMobile()));
                                mContext.startActivity(intent);
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.str_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
    }

    /**
     * Cached child views for one order row, plus the caption text saved at inflation.
     */
    class ViewHolder {
        ImageView img_outpatient_icon, img_people_icon;
        ImageView img_dial;
        TextView tv_title, tv_msg, tv_doctor, tv_people_name, tv_price,
                tv_doctorInfo, tv_createTime, tv_haveNewMsg, tv_appointment_time, tv_appointment_address, tv_appointmentTime, tv_appointmentAddress;
        CharSequence appointmentTimeLabel;


    }

}
