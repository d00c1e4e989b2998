/*
 * Shows image paths in a grid of reusable cells, each with a thumbnail and a checkbox. The adapter
 * keeps no selection state of its own. A cell is drawn checked and tinted only when its path maps
 * to a non-null value in ImageGridActivity.map. The caller's two listeners handle checkbox and
 * thumbnail events, using the path and position tags that getView stores on each view.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ImageGridActivity;
import com.meldenor.app2.yjk.utils.ImageLoaderTools;

import java.util.List;

/**
 *图片选择网格的adapter
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mImgs;

    private CompoundButton.OnCheckedChangeListener changeListener;
    private View.OnClickListener onClickListener;

    /**
     * The list is kept by reference, so a caller that changes it must notify the adapter. The two
     * listeners are shared by every cell.
     */
    public ImageGridAdapter(Context mContext, List<String> mImgs,
                            CompoundButton.OnCheckedChangeListener changeListener,
                            View.OnClickListener onClickListener) {
        super();
        this.mContext = mContext;
        this.mImgs = mImgs;
        this.changeListener = changeListener;
        this.onClickListener =onClickListener;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.box = (CheckBox) convertView.findViewById(R.id.cb_right);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
            // A recycled cell has its listener removed before its checkbox is reset. Otherwise the
            // changes that set the new row's state would reach changeListener as if the user had
            // toggled the box. The listener is attached again only after the state is final.
            viewHolder.box.setOnCheckedChangeListener(null);
            viewHolder.box.setChecked(false);
        }
        // The thumbnail's default tag holds the path and its R.id.select_position tag holds the
        // position. The checkbox tag holds the position. The shared listeners read these tags to
        // tell which row fired.
        viewHolder.iv.setTag(mImgs.get(position));
        viewHolder.iv.setTag(R.id.select_position,position);
        viewHolder.box.setTag(position);
        // The tint is set or cleared in both branches, so a recycled cell never keeps the look of
        // its previous row.
        if(ImageGridActivity.map.get(mImgs.get(position))!=null){//已经选中的
            viewHolder.box.setChecked(true);
            viewHolder.iv.setColorFilter(Color.parseColor("#77000000"));
        }else{
            viewHolder.box.setChecked(false);
            viewHolder.iv.setColorFilter(null);
        }
        ImageLoaderTools.getInstance(3, ImageLoaderTools.Type.LIFO).loadImage(mImgs.get(position), viewHolder.iv);
        viewHolder.box.setOnCheckedChangeListener(changeListener);
        viewHolder.iv.setOnClickListener(onClickListener);
        return convertView;
    }

    class ViewHolder {
        private ImageView iv;
        private CheckBox box;
    }

}
