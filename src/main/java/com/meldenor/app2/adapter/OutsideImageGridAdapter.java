/*
 * Shows a grid of image paths, each cell with a thumbnail and a checkbox. A cell is checked when
 * its path is a key with a non-null value in ChatActivity.selectImageMap. The check-change and
 * click listeners are supplied by the caller, and getView attaches them only after the checked
 * state is set. Each cell carries its position as the checkbox tag and as the image's id, and its
 * path as the image tag, so the listeners can find the cell. Thumbnails are loaded through
 * ImageLoaderTools in LIFO mode.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ChatActivity;
import com.meldenor.app2.yjk.utils.ImageLoaderTools;

import java.util.List;

public class OutsideImageGridAdapter extends BaseAdapter {
    private List<String> mImgs;
    private Context mContext;
    private CompoundButton.OnCheckedChangeListener changeListener;
    private View.OnClickListener onClickListener;

    public OutsideImageGridAdapter(Context context, List<String> imgs, CompoundButton.OnCheckedChangeListener changeListener, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mImgs = imgs;
        this.changeListener = changeListener;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mImgs.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_image_grid_frame, null);
            holder.iv = (ImageView) view.findViewById(R.id.image);
            holder.box = (CheckBox) view.findViewById(R.id.cb_right);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // The listener is detached before the reset, so the caller's listener does not react
            // to the state change of a recycled row.
            holder.box.setOnCheckedChangeListener(null);
            holder.box.setChecked(false);
        }

        // Listeners identify the cell through these values: the path on the image, and the
        // position on the checkbox and, via setId below, on the image's id.
        holder.iv.setTag(mImgs.get(position));
        holder.box.setTag(position);
        if (ChatActivity.selectImageMap.get(mImgs.get(position)) != null) {
            holder.box.setChecked(true);
        } else {
            holder.box.setChecked(false);
        }

        ImageLoaderTools.getInstance(3, ImageLoaderTools.Type.LIFO).loadImage(mImgs.get(position),
                holder.iv);

        // Attached last, so setting the checked state above during binding never reaches the
        // caller's listener.
        holder.box.setOnCheckedChangeListener(changeListener);
        holder.iv.setOnClickListener(onClickListener);
        holder.iv.setId(position);

        return view;
    }

    class ViewHolder {
        private ImageView iv;
        private CheckBox box;
    }
}
