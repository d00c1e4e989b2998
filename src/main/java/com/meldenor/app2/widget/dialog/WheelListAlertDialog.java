/*
 * Builds an alert dialog around a wheel picker that shows the given list, starting at the given
 * index with five rows visible. All setup happens in the constructor, and show() only displays the
 * prepared builder. Confirming passes the wheel's current index to the listener, while cancelling
 * does nothing.
 */
package com.meldenor.app2.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import com.meldenor.app2.R;
import com.meldenor.app2.widget.wheelview.WheelView;
import com.meldenor.app2.widget.wheelview.ArrayWheelAdapter;

import java.util.List;

/**
 * 支持滚动的Dialog
 */
public class WheelListAlertDialog<T> {

    private AlertDialog.Builder alertDialog;

    /**
     * currentSelectedItem is an index into data and sets where the wheel starts.
     */
    public WheelListAlertDialog(Context context, List<T> data, int currentSelectedItem, final IItemSelectedListener iItemSelectedListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wheel_list_alert_dialog, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wv_view);
        wheelView.setWheelBackground(R.drawable.wheel_bg_white);
        wheelView.setWheelForeground(R.drawable.wheel_fg_transparent);
        wheelView.setVisibleItems(5); //设置显示的item的个数
        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(context, data);
        arrayWheelAdapter.setTextSize(25);
        wheelView.setViewAdapter(arrayWheelAdapter);
        wheelView.setCurrentItem(currentSelectedItem);
        // The title and both buttons use an HTML font tag so their text shows in a fixed color.
        alertDialog = new AlertDialog.Builder(context).
                setTitle(Html.fromHtml("<font color='#22AC38'>请选择</font>")).
                setView(view).
                setPositiveButton(Html.fromHtml("<font color='#22AC38'>确定</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (iItemSelectedListener != null) {
                            // Reports the index, not the item, so the caller looks the value up in
                            // its own list. A null listener makes confirm behave like cancel.
                            iItemSelectedListener.onSelected(wheelView.getCurrentItem());
                        }
                    }
                }).
                setNegativeButton(Html.fromHtml("<font color='#22AC38'>取消</font>"), null);
    }

    /**
     * Any exception thrown while showing is dropped, so a failed show is silent.
     */
    public void show() {
        try {
            alertDialog.show();
        }catch (Exception e){}
    }

    /**
     * Receives the index the wheel stopped on when the user confirms.
     */
    public interface IItemSelectedListener {
        public void onSelected(int position);
    }

}
