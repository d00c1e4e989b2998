/*
 * Binds a list of Comment replies to ListView rows, one row per reply showing author, time, text,
 * a pending label and the reply's attachment images. Rows are recycled through a ViewHolder kept
 * in the row's tag, so child views are looked up once per inflated row and later calls only rebind
 * data. The adapter reads the caller's list directly, so changes to it appear only after
 * notifyDataSetChanged. Layout and view IDs are resolved by name through ResourceIDFinder, which
 * must be initialised first.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.utils.ResourceIDFinder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 工单详情里的回复列表：每行是回复人、时间、内容和附件图片；本地刚发出、服务器尚未确认的回复标"发送中..."。
 */
public class FeedBackDetailAdapter extends BaseAdapter {

    /**
     * The caller's own list, not copied here; additions or removals the caller makes are what the
     * rows show.
     */
    private final List<Comment> list;
    private final LayoutInflater inflater;

    public FeedBackDetailAdapter(Context context, List<Comment> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs shift when replies are inserted ahead of others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are cached in a holder.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("feed_back_detail_item"), parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_name"));
            holder.time = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_time"));
            holder.content = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_content"));
            holder.state = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_state"));
            holder.images = (LinearLayout) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_images"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = getItem(position);
        holder.name.setText(comment.getAuthor_name());
        holder.time.setText(comment.getCreated_at());
        holder.content.setText(comment.getContent());
        // The label is visible only while success is false, that is, for replies the server has
        // not yet confirmed.
        holder.state.setVisibility(comment.isSuccess() ? View.GONE : View.VISIBLE);
        // Clearing first is required because a recycled row still holds the images of the reply it
        // showed before.
        holder.images.removeAllViews();
        List<Attachment> attachments = comment.getList();
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                String url = attachment.getContent_url();
                // Attachments without a content URL are skipped rather than shown as empty images.
                if (url == null) {
                    continue;
                }
                // Inflated with the container as parent but not attached, so its layout params fit
                // the container and addView below adds it exactly once.
                View item = inflater.inflate(ResourceIDFinder.getResLayoutID("item_imageview"), holder.images, false);
                ImageView imageView = (ImageView) item.findViewById(ResourceIDFinder.getResIdID("item_imageview"));
                // 本地待发送的附件保存的是文件路径
                ImageLoader.getInstance().displayImage(url.startsWith("/") ? "file://" + url : url, imageView);
                holder.images.addView(item);
            }
        }
        // Hiding the container when nothing was added, such as when every URL was null, keeps
        // image-less rows from leaving blank space.
        holder.images.setVisibility(holder.images.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView time;
        TextView content;
        TextView state;
        LinearLayout images;
    }
}
