package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.ConversationBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.StringUtils;

import java.util.List;

/**
 * 会话列表适配器
 */

public class ChatAllHistoryAdapter extends BaseAdapter {

    private static final String TAG = "ChatAllHistoryAdapter";

    private List<ConversationBean> clist;
    private Context mContext;

    public ChatAllHistoryAdapter(Context mContext, List<ConversationBean> clist) {
        this.mContext = mContext;
        this.clist = clist;
    }

    /**
     * Replaces the list reference and redraws. getDataList returns this same reference.
     */
    public void updateListView(List<ConversationBean> list) {
        this.clist = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return clist.size();
    }

    @Override
    public Object getItem(int position) {
        return clist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ConversationBean conversation = clist.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat, null);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.img_doctorHead);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.layout_unread = (RelativeLayout) convertView.findViewById(R.id.layout_unread);
            viewHolder.tv_unread_number = (TextView) convertView.findViewById(R.id.tv_unread_number);
            viewHolder.msgState = convertView.findViewById(R.id.msg_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //头像设置
        if (conversation.getStatus() == 0 || conversation.getStatus() == 4 || conversation.getStatus() == 5) {
            viewHolder.avatar.setImageResource(conversation.getIco());
        } else if (conversation.getStatus() == 1 || conversation.getStatus() == 3) {
            ImageLoader.getInstance().displayImage(conversation.getFile_url(), viewHolder.avatar, MyApplication.getDocImgOption());
        } else if (conversation.getStatus() == 2) {
            ImageLoader.getInstance().displayImage(conversation.getFile_url(), viewHolder.avatar, MyApplication.getDisplayOptions());

        }
        // The border is applied only when file_url is non-empty.
        if (!StringUtils.isEmpty(conversation.getFile_url())) {
            viewHolder.avatar.setBorderColor(mContext.getResources().getColor(R.color.color_header_border));
            viewHolder.avatar.setBorderWidth(2);
        } else {
            viewHolder.avatar.setBorderWidth(0);
        }

        viewHolder.tv_name.setText(conversation.getRealname());
        // Input and output patterns are both "yyyy-MM-dd HH:mm".
        viewHolder.tv_time.setText(PublicUtil.chengaDateStyle(conversation.getTime(), "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
        if (conversation.getUnreadcount() > 0) {
            // Counts above 99 are capped, so 120 shows "99+" and 42 shows "42".
            viewHolder.tv_unread_number.setText(conversation.getUnreadcount() > 99 ? "99+" : String.valueOf(conversation.getUnreadcount()));
            viewHolder.layout_unread.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout, so the row does not shift when the
            // count drops to zero.
            viewHolder.layout_unread.setVisibility(View.INVISIBLE);
        }
        viewHolder.tv_content.setText(conversation.getDescription());
        // The state marker is shown only when getMsgState() is exactly 1.
        if (conversation.getMsgState() == 1) {
            viewHolder.msgState.setVisibility(View.VISIBLE);
        } else {
            viewHolder.msgState.setVisibility(View.GONE);
        }

        if (conversation.getStatus() == 0 || conversation.getStatus() == 2 || conversation.getStatus() == 4 || conversation.getStatus() == 5) {//状态0、2、4、5的名字为绿色，其他为黑色
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout layout_unread;//未读消息布局
        TextView tv_unread_number;//未读消息数量
        TextView tv_name;//姓名
        TextView tv_time;//时间
        TextView tv_content;//显示的内容

        View msgState;
        CircleImageView avatar;
    }

    /**
     * Returns the adapter's live list, the same object set by the constructor or updateListView.
     */
    public List<ConversationBean> getDataList() {
        return clist;
    }
}
