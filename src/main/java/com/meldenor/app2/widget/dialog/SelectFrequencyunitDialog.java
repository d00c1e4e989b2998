/*
 * Shows a titled dialog that lists frequency choices as tappable rows, taken from a default array
 * or from a caller-supplied one. onCreate sets the layout, looks up the views, builds the rows and
 * then wires the close button. The rows need the container found in findViewById, so that call
 * must come first. Each row stores its text as its tag and its index both as its view id and under
 * R.id.select_position. A tap hands the row view to the caller's listener, so the listener can
 * read the choice from it, and then the dialog closes.
 */
package com.meldenor.app2.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.yjk.utils.StringUtils;

//频次弹出框
public class SelectFrequencyunitDialog extends Dialog {

	private ImageButton ib_close;
	/**
	 * These are the default entries, used unless the five-argument constructor replaces them. An
	 * entry equal to "自定义" is drawn in a different color.
	 */
	private   String[] frequencyunit={"每次","每分钟","每30分钟","每小时","每天","每周","每两周","每月","每年","自定义"};
    private TextView  tv_name;
    private String title;
    private LinearLayout layout_frequencyunit;
    private Context context;
    private Intent intent;
    private View.OnClickListener onClickListener;
	/**
	 * No title is set here, so the heading keeps whatever text the layout gives it.
	 */
	public SelectFrequencyunitDialog(Context context, int theme,
			View.OnClickListener onClickListener) {
		super(context, theme);
		this.context = context;
		this.onClickListener=onClickListener;

	}
	
	/**
	 * A null datas makes initLayout throw when it reads the length. The catch prints the error and
	 * the list stays empty.
	 */
	public SelectFrequencyunitDialog(Context context,
                                     int theme, String title, String[] datas, View.OnClickListener onClickListener) {
		super(context, theme);
		this.context = context;
		this.title=title;
		this.frequencyunit=datas;
		this.onClickListener=onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_frequencyunit_dialog);
		findViewById();
		initView();
		initListener();
	}

	/**
	 * Must run before initLayout and initListener, because both use these fields.
	 */
	private void findViewById() {		
		ib_close = (ImageButton) findViewById(R.id.ib_close);	
		layout_frequencyunit = (LinearLayout) findViewById(R.id.layout_frequencyunit);	
	}
	private void initView(){								
		initLayout();
	}	

	private void initListener(){
		ib_close.setOnClickListener(new MyClickListener());		
	}
	//动态生成频次列表
	private void initLayout(){
		try {

			// A null or empty title leaves the layout's own heading in place.
			if (!StringUtils.isEmpty(title)) {
				((TextView) findViewById(R.id.tv_samplechart)).setText(title);
			}

			LayoutInflater layoutInflater = LayoutInflater.from(context);
			// Clears any old rows so that building the list again does not add duplicates.
			layout_frequencyunit.removeAllViews();
			for (int i = 0; i < frequencyunit.length; i++) {

				View view = layoutInflater.inflate(
						R.layout.item_frequencyunit, null);

				// view添加操作
				view.setId(i);
				// tv_name is a field that gets overwritten for every row, so after the loop it
				// points at the last row's text.
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(frequencyunit[i]);
				// The highlight color depends on an exact text match, not on position, so a
				// caller-supplied "自定义" is highlighted too.
				if(frequencyunit[i].equals("自定义")){
					tv_name.setTextColor(Color.parseColor("#34b45b"));
				}else{
					tv_name.setTextColor(Color.parseColor("#1B1B1B"));
				}
				//view设置点击事件
				view.setOnClickListener(new MyFrequencyunitOnClickListener());
				//view设置数据
				view.setTag(frequencyunit[i]);
				//view设置位置
				view.setTag(R.id.select_position, i);
				layout_frequencyunit.addView(view);
			}
		}catch(Exception e)  {
			// An error stops the loop. Rows added before it stay visible.
			e.printStackTrace();
		}
	}

	/**
	 * The caller's handler runs first, then the dialog is dismissed even when there is no handler.
	 */
	class MyFrequencyunitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(onClickListener!=null){				
				onClickListener.onClick(v);
			}
			dismiss();
		}
	}
	
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the close button gets this listener, so the id check always matches it.
			if(v.getId()==ib_close.getId()){
				dismiss();
			}
		}
	}
}
