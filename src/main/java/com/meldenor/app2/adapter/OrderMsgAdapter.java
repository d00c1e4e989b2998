/*
 * Binds a list of order messages to list rows, each showing an avatar, a name, a reformatted time,
 * the content, a sender-role label and a strip of thumbnails. getView reuses rows through a
 * ViewHolder kept as the row's tag, then hands the message's image URLs to showImage. showImage
 * tags each thumbnail with the whole URL list and its own index, and registers the adapter as its
 * click listener. onClick reads those two tags back and opens ImagesActivity at the tapped image.
 * The thumbnail edge length is computed once in the constructor from the screen width.
 */
package com.meldenor.app2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ImagesActivity;
import com.meldenor.app2.json.bean.OrderMessage;
import com.meldenor.app2.widget.FTextView;
import com.meldenor.app2.yjk.utils.PublicUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderMsgAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The constructor replaces this empty list with the caller's list reference, so getCount and
     * getView always read the caller's current contents.
     */
    private List<OrderMessage> list = new ArrayList<OrderMessage>();

    private LayoutInflater layoutInflater;


    /**
     * 单个图片的宽度
     */
    private int imgWidth = 0;
    /**
     * Used both to start ImagesActivity and, cast to Activity, to set the open transition in
     * onClick, so it is expected to be an Activity.
     */
    private Context context;

    public OrderMsgAdapter(List<OrderMessage> list, Context context) {
        super();
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;

        // Four thumbnails share the screen width left after a 50 dp allowance. For example, if 50
        // dp converts to 150 px on a 1080 px screen, each side is (1080 - 150) / 4 = 232 px, with
        // the remainder dropped by integer division.
        int with = context.getResources().getDisplayMetrics().widthPixels;
        imgWidth = (with - PublicUtil.dip2px(context, 50)) / 4;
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

    /**
     * Every field is rebound on each call, whether the row is new or recycled, so no value from an
     * earlier message stays visible.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        OrderMessage OrderMessage = list.get(position);


        // Child views are looked up only when a row is first inflated; recycled rows get them back
        // from the tag set at the end of this block.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_ordermessage, null);

            viewHolder.layout_images = (LinearLayout) convertView.findViewById(R.id.layout_images);

            viewHolder.ftv_sf = (FTextView) convertView.findViewById(R.id.ftv_sf);
            viewHolder.tv_strMsg = (TextView) convertView.findViewById(R.id.tv_strMsg);
            viewHolder.viewLine = convertView.findViewById(R.id.line);
            viewHolder.img_userHead = (ImageView) convertView
                    .findViewById(R.id.img_userHead);
            viewHolder.tv_userName = (TextView) convertView
                    .findViewById(R.id.tv_userName);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the header text and divider. Both branches set the visibility
        // because a recycled first row may end up at a later position.
        if (position == 0) {
            viewHolder.tv_strMsg.setVisibility(View.VISIBLE);
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_strMsg.setVisibility(View.GONE);
            viewHolder.viewLine.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(
                OrderMessage.getAvatar(), viewHolder.img_userHead,
                MyApplication.getDocImgOption());

        // Reformats the server timestamp into the shorter slash-separated display pattern,
        // dropping the seconds.
        viewHolder.tv_time.setText(PublicUtil.chengaDateStyle(OrderMessage
                        .getCreated_at(), "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd HH:mm"));

        viewHolder.tv_content.setText(OrderMessage.getContent());
        viewHolder.tv_userName.setText(OrderMessage.getRealname());


        // Types 5, 10 and 15 label the sender as user, doctor or administrator. Any other type
        // clears the label, so a recycled row does not keep its earlier label.
        switch (OrderMessage.getType()) {
            case 5:
                viewHolder.ftv_sf.setText("用户");
                break;
            case 10:
                viewHolder.ftv_sf.setText("医生");
                break;
            case 15:
                viewHolder.ftv_sf.setText("管理员");
                break;
            default:
                viewHolder.ftv_sf.setText("");
                break;
        }


        // The image strip is rebuilt for every bind, because the same LinearLayout is reused
        // across messages.
        showImage(OrderMessage.getImg_hrefsList(), viewHolder.layout_images);

        return convertView;
    }

    /**
     * Holds the child views of one row so getView does not call findViewById again for recycled
     * rows.
     */
    static class ViewHolder {
        ImageView img_userHead;
        TextView tv_userName;
        TextView tv_time, tv_content;


        TextView tv_strMsg;
        View viewLine;
        FTextView ftv_sf;


        LinearLayout layout_images;
    }


    /**
     * The number of thumbnails shown is bounded by how many ImageView children the layout has, and
     * any URLs beyond that are not shown. URL index i goes to child index i, so non-ImageView
     * children still use up an index. A null or empty list hides the whole strip.
     */
    public void showImage(List<String> imgList, LinearLayout layout_images) {
        if (imgList == null || imgList.isEmpty()) {
            layout_images.setVisibility(View.GONE);
        } else {
            // 显示图片
            layout_images.setVisibility(View.VISIBLE);

            for (int i = 0; i < layout_images.getChildCount(); i++) {

                if (layout_images.getChildAt(i) instanceof ImageView) {
                    ImageView img = (ImageView) layout_images.getChildAt(i);
                    // The default tag holds the full URL list and R.id.position holds the child
                    // index; onClick needs both to open the viewer at the tapped image.
                    img.setTag(imgList);
                    img.setTag(R.id.position, i);
                    img.setOnClickListener(this);
                    // Only slots that have a URL are loaded, sized to imgWidth square and made
                    // visible. Extra slots are cleared, made unclickable and hidden.
                    if (i < imgList.size()) {
                        ImageLoader.getInstance().displayImage(imgList.get(i), img, MyApplication.getOptions());

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
                        params.width = imgWidth;
                        params.height = imgWidth;

                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setImageBitmap(null);
                        img.setOnClickListener(null);
                        img.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // Unboxes the index stored by showImage. A missing tag, a URL list that is not
            // Serializable, or a context that is not an Activity throws, and the exception is
            // caught and printed below.
            int position = (int) v.getTag(R.id.position);

            Intent intent = new Intent(context, ImagesActivity.class);
            // ImagesActivity receives the whole list, not only the tapped URL, so the user can
            // page through the other images.
            intent.putExtra("list", (Serializable) v.getTag());
            intent.putExtra("selectPosition", position);
            // The transition is set right after startActivity, so it applies to this launch: the
            // viewer slides in from the bottom.
            context.startActivity(intent);


            // 打开了ImagesActivity
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_in_from_bottom, R.anim.animation_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
