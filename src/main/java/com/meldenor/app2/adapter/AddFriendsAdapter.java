/*
 * Binds a list of friend invitations into item_friends rows, one row per invitation. Each row
 * shows the other party: the invitation's target when the current user sent it, and its user when
 * the current user received it. The status code and the direction pick the label text, and they
 * decide whether the prompt text or the accept button is visible. The accept button carries its
 * row's bean as a tag and fires the listener passed to the constructor, so that listener reads the
 * invitation from the clicked view's tag.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.FriendInvitationBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.widget.fbutton.FButton;

import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list reference without copying it, so the caller's later
     * changes to the list show after notifyDataSetChanged.
     */
    private List<FriendInvitationBean> list = null;
    private Context mContext;
    /**
     * Compared with each invitation's user_id to decide whether the current user sent that
     * invitation or received it.
     */
    private int userId;
    private View.OnClickListener onClickListener;

    public AddFriendsAdapter(Context mContext, int userId, List<FriendInvitationBean> list, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.userId = userId;
        this.onClickListener = onClickListener;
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
        // The row id is just the position, so it changes whenever items are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendInvitationBean friendInvitationBean = list.get(position);

        // Child views are looked up once, when a row is inflated. Recycled rows get them back from
        // the view tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friends, null);
            viewHolder.img_doctorHead = (CircleImageView) convertView.findViewById(R.id.img_doctorHead);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_accept_prompt = (TextView) convertView.findViewById(R.id.tv_accept_prompt);
            viewHolder.btn_accept = (FButton) convertView.findViewById(R.id.btn_accept);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The tag is reset on every bind. Without this, a recycled button would still hold the
        // bean of the row it showed before.
        viewHolder.btn_accept.setTag(friendInvitationBean);
        String btnText = "";
        // A match means the current user sent the request. The row then shows the target and hides
        // the button whatever the status is.
        if (userId == friendInvitationBean.getUser_id()) {//请求的好友

            // Status 0 is pending and 5 is added. Every other value, including unknown codes,
            // falls through to the refused label.
            if (friendInvitationBean.getStatus() == 0) {
                btnText = "等待验证";
            } else if (friendInvitationBean.getStatus() == 5) {
                btnText = "已添加";
            } else {
                btnText = "拒绝";
            }
            viewHolder.tv_accept_prompt.setVisibility(View.VISIBLE);
            viewHolder.btn_accept.setVisibility(View.GONE);

            initData(friendInvitationBean.getTarget().getAvatar(), friendInvitationBean.getTarget().getRealname(), friendInvitationBean.getTarget().getMobile(), btnText, viewHolder);

        } else {//被请求的好友
            // For a received request, only status 0 shows the accept button. Every branch sets
            // both visibilities because a recycled row keeps whatever visibility it had before.
            if (friendInvitationBean.getStatus() == 0) {
                btnText = "接受";
                viewHolder.tv_accept_prompt.setVisibility(View.GONE);
                viewHolder.btn_accept.setVisibility(View.VISIBLE);
            } else if (friendInvitationBean.getStatus() == 5) {
                btnText = "已添加";
                viewHolder.tv_accept_prompt.setVisibility(View.VISIBLE);
                viewHolder.btn_accept.setVisibility(View.GONE);
            } else {
                btnText = "拒绝";
                viewHolder.tv_accept_prompt.setVisibility(View.VISIBLE);
                viewHolder.btn_accept.setVisibility(View.GONE);
            }
            initData(friendInvitationBean.getUser().getAvatar(), friendInvitationBean.getUser().getRealname(), friendInvitationBean.getUser().getMobile(), btnText, viewHolder);
        }

        // The same shared listener is attached on every bind. It tells rows apart only through the
        // button's tag.
        viewHolder.btn_accept.setOnClickListener(onClickListener);

        return convertView;
    }

    /**
     * The same text is written to both the prompt and the button. Only whichever one getView left
     * visible is seen.
     */
    private void initData(String imgUrl, String name, String phone, String btnText, ViewHolder viewHolder) {
        //HEAD
        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.img_doctorHead, MyApplication.getDocImgOption());
        //姓名
        viewHolder.tv_name.setText(name);
        //手机号
        viewHolder.tv_phone.setText("手机号：" + phone);
        viewHolder.tv_accept_prompt.setText(btnText);
        viewHolder.btn_accept.setText(btnText);
    }

    class ViewHolder {
        CircleImageView img_doctorHead;//医生头像

        TextView tv_name;//姓名
        TextView tv_phone;//电话
        TextView tv_accept_prompt;//接受提示
        FButton btn_accept;//接受按钮
    }
}
