/*
 * Supplies a single list row that shows a message string in small green text. The row is built
 * from scratch on every getView call, without reusing convertView.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldenor.app2.R;

public class NoMsgAdapter extends BaseAdapter {
    private int state;
    private LayoutInflater layoutInflater;
    private Context context;
    private String msg;

    public NoMsgAdapter(Context context, String msg, int state) {
        this.msg = msg;
        this.state = state;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public NoMsgAdapter(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public int getCount() {
        // There is always one row, even when msg is null or empty.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        // Padding, margins and divider height are raw pixels, while setTextSize(12) below is in
        // scaled pixels.
        layout.setPadding(20, 20, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tv_msg = new TextView(context);
        TextView tv_line = new TextView(context);
        layout.addView(tv_msg);
        layout.addView(tv_line);
        tv_msg.setTextSize(12);
        tv_msg.setTextColor(context.getResources().getColor(R.color.green));
        tv_msg.setText(msg);
        tv_line.setVisibility(View.INVISIBLE);
        // addView without explicit parameters gave tv_line default LinearLayout params, so this
        // cast works and they are changed in place. The divider is invisible but still takes its
        // 2-pixel height plus 20-pixel margins above and below.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_line.getLayoutParams();
        params.setMargins(0, 20, 0, 20);
        params.height = 2;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        tv_line.setBackgroundColor(context.getResources().getColor(R.color.green));
        return layout;
    }
}
