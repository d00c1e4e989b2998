/*
 * Shows a full-screen popup with one row per OptionsBean in the list it is given, each row showing
 * that option's icon and title. The rows are built once in the constructor. The popup fades in
 * when shown as a drop-down. Tapping a row passes its bean to the ScreeningCallBack but does not
 * close the window. Tapping the surrounding layout closes the window.
 */
package com.meldenor.app2.screening;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.OptionsBean;

import java.util.List;

@SuppressLint("NewApi")
public class ChatScreeningPopupWindow extends PopupWindow
{
	
	private Activity activity;
	private LinearLayout layout;
	private ScreeningCallBack screeningCallBack;
	private List<OptionsBean> optionsList;
	private ImageView img_ico;
	private TextView tv_title;
	private View v_line;
	
	/**
	 * This constructor builds no content and sets no callback or option list.
	 */
	public ChatScreeningPopupWindow() {}
	public interface ScreeningCallBack
	{
		void callBack(OptionsBean option);
	}
	
	@SuppressWarnings("deprecation")
	public ChatScreeningPopupWindow(final Activity context,ScreeningCallBack screeningCallBack,List<OptionsBean> optionsList)
	{
		super(context);
		this.activity = context;
		this.screeningCallBack = screeningCallBack;
		this.optionsList = optionsList;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.popupwindow_chat_screening, null);
		LinearLayout layout_options = (LinearLayout) layout.findViewById(R.id.layout_options);
		makeAndAddView(activity, layout_options);
		
		// Rows have their own click listeners, so only taps outside them reach this one and
		// dismiss the window.
		layout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ChatScreeningPopupWindow.this.dismiss();
			}
		});
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A ColorDrawable with no color set is transparent.
		ColorDrawable dw = new ColorDrawable();
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(dw);
		update();
	}
	
	/**
	 * Only this show method fades in the root from alpha 0 to 1 over 300 ms; other show calls
	 * appear without animation.
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff)
	{
		super.showAsDropDown(anchor, xoff, yoff);
		AnimatorSet set=new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(layout, "alpha", 0f,1f).setDuration(300)
				);
		set.start();
	}

	
	private void makeAndAddView(Context context,LinearLayout layout_options)
	{
		//动态设置菜单项
		try
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// Clearing the container first means that calling this method again rebuilds the rows
			// instead of adding duplicates.
			layout_options.removeAllViews();
			for (int i = 0; i < optionsList.size(); i++)
			{
				View view = inflater.inflate(R.layout.item_chatoptions, null);
				// Each row's view id is its index in optionsList.
				view.setId(i);
				// These fields are overwritten on every pass, so after the loop they hold the
				// views of the last row.
				img_ico = (ImageView) view.findViewById(R.id.img_ico);
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				v_line = (View) view.findViewById(R.id.v_line);
				img_ico.setBackgroundResource(optionsList.get(i).getIco());
				tv_title.setText(optionsList.get(i).getTitle());
				// The divider is hidden only under the last row: with 3 options, rows 0 and 1 show
				// it and row 2 hides it.
				if(i==optionsList.size()-1){
					v_line.setVisibility(View.GONE);
				}else{
					v_line.setVisibility(View.VISIBLE);
				}
				// The listener reads the bean from the view's tag, which is set just below, before
				// any click can happen.
				view.setOnClickListener(new MyOptionsClickListener());
				// 为每一个view绑定一个数据对象
				view.setTag(optionsList.get(i));
				// 把子view添加到viewgroup中去的时候需要用这个。
				layout_options.addView(view);
			}
		}
		catch (Exception e)
		{
			// If optionsList is null or a row fails to build, the error is printed and the menu keeps
			// the rows added before it.
			e.printStackTrace();
		}

	}
	
	/**
	 * Calls the callback without a null check, so the constructor's callback must be non-null for
	 * a tap to work.
	 */
	class MyOptionsClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			OptionsBean optionsBean = (OptionsBean) v.getTag();
			screeningCallBack.callBack(optionsBean);
		}
		
	}
}
