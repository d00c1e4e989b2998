/*
 * Binds a caller-owned list of MedicineBean rows to a list view, each row showing name, company
 * and selected count between a minus image and a plus image. Both images in every row share the
 * single click listener given at construction and carry the row position as their tag, so that
 * listener reads the tag to find the row and checks the clicked view to tell the two buttons
 * apart.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.MedicineBean;

import java.util.List;

/**
 * 已选用药列表：药名、厂家和数量，加减按钮的点击交给调用方处理（tag 为行号）。
 */
public class MedicIneSelectAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, not copied, so the rows shown are whatever the caller's list holds when
     * the view asks for them.
     */
    private List<MedicineBean> list;
    private View.OnClickListener onClickListener;

    public MedicIneSelectAdapter(Context mContext, List<MedicineBean> list, View.OnClickListener onClickListener) {
        this.mContext = mContext;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_medicine_select, null);
            vh.tv_medicineName = (TextView) view.findViewById(R.id.tv_medicineName);
            vh.tv_chang = (TextView) view.findViewById(R.id.tv_chang);
            vh.tv_number = (TextView) view.findViewById(R.id.tv_number);
            vh.img_reduction = (ImageView) view.findViewById(R.id.img_reduction);
            vh.img_selectAdd = (ImageView) view.findViewById(R.id.img_selectAdd);
            // The holder rides on the row view, so a recycled row skips the findViewById lookups.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        MedicineBean medicineBean = list.get(position);
        vh.tv_medicineName.setText(medicineBean.getName());
        vh.tv_chang.setText(medicineBean.getCompany());
        // The count is turned into text first, because passing an int to setText would be read as
        // a string resource id.
        vh.tv_number.setText(String.valueOf(medicineBean.getSelectNumber()));
        // Tags are rewritten on every bind: a view recycled from row 0 and reused for row 7 must
        // report 7, not 0.
        vh.img_reduction.setTag(position);
        vh.img_selectAdd.setTag(position);
        vh.img_reduction.setOnClickListener(onClickListener);
        vh.img_selectAdd.setOnClickListener(onClickListener);
        return view;
    }

    class ViewHolder {
        TextView tv_medicineName;
        TextView tv_chang;
        TextView tv_number;
        ImageView img_reduction;
        ImageView img_selectAdd;
    }
}
