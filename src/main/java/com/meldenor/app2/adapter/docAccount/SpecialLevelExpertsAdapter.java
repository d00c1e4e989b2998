/*
 * Shows an array of level labels as a single-choice list, with a checkbox drawable on the right of
 * the selected row. A tap on a row or a call to setCurrentSelection records the position, redraws
 * the list and reports the position to the listener with event code 101.
 */
package com.meldenor.app2.adapter.docAccount;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.adapter.IAdapterListener;

/**
 * Description:专家分级的适配器
 */
public class SpecialLevelExpertsAdapter extends BaseAdapter  implements View.OnClickListener{
    private Drawable drawableSelected;      //当前选中
    private String[] levelItems;
    private Context context;
    /**
     * Defaults to 0, so the first row shows as selected until a selection is set.
     */
    private int selectedPosition;
    private IAdapterListener mIAdapterListener;

    public SpecialLevelExpertsAdapter(Context context, String[] items, IAdapterListener mIAdapterListener) {
        this.context = context;
        this.mIAdapterListener = mIAdapterListener;
        this.levelItems = items;

        initDrawables();
    }

    /**
     * Unlike a tap, this passes a null view to the listener.
     */
    public void setCurrentSelection(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();

        if (mIAdapterListener != null){
            mIAdapterListener.onAdapterEnentsCome(null,101,position);
        }
    }

    private void initDrawables(){
        drawableSelected = context.getResources().getDrawable(R.drawable.checkbox_24);
        // setCompoundDrawables draws only a drawable with bounds set, so without this the check
        // mark would not show.
        drawableSelected.setBounds(0,0,drawableSelected.getMinimumWidth(),drawableSelected.getMinimumHeight());
    }

    /**
     * 释放所有的资源绑定
     */
    private void destoryDrawables(){
        if (drawableSelected != null){
            drawableSelected.setCallback(null);
        }
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of failing.
        return levelItems == null ? 0 : levelItems.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_special_expert_adapter,null);
            // The click listener is attached only when a row is first inflated; recycled rows keep
            // it.
            convertView.setOnClickListener(this);
        }

        // Assumes the root of the row layout is a TextView.
        TextView tv = (TextView) convertView;
        tv.setText(levelItems[position]);
        tv.setCompoundDrawables(null, null, position == selectedPosition ? drawableSelected : null, null);

        // Reset on every bind because a recycled row may now show a different position, which
        // onClick reads back.
        convertView.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        selectedPosition = position;
        notifyDataSetChanged();

        if (mIAdapterListener != null){
            mIAdapterListener.onAdapterEnentsCome(v,101 ,selectedPosition);
        }
    }
}
