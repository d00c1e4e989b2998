/*
 * Shows a popup that loads the doctor list for the current clinic as soon as it is built, lists
 * the doctors with one marked as selected, and passes a tapped doctor to ScreeningCallBack. The
 * constructor calls getdoctorScreeningList. On success, that method fills dList, marks the first
 * entry as selected and calls setAdapter, which attaches MatchAdapter. dList, doctorScreening and
 * matchPosition are shared by the loader, the click listener and the adapter. Checking rb_time
 * reloads the list if it is empty and otherwise reattaches it.
 */
package com.meldenor.app2.screening;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.base.DoctorScreeningBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.Constant;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class DoctorScreeningPopupWindow extends PopupWindow
{
	
	
	private Activity activity;
	private RelativeLayout layout;
	private RadioGroup group;
	private RadioButton rb_time;
	private PullToRefreshListView listView;
	private ProgressBar pb_load;
	private String doctorType = "doctorType";
	/**
	 * type starts as doctorType, the only value that setAdapter and the item click listener act
	 * on.
	 */
	private String type = doctorType;
	private List<DoctorScreeningBean> dList = new ArrayList<>();
	private View match_line;
	private MatchAdapter matchAdapter;
	private MyHandler handler;
	private ScreeningCallBack callBack;
	/**
	 * Index in dList of the doctor tapped last; setAdapter scrolls back to it. It starts at 0.
	 */
	private int matchPosition;
	/**
	 * The entry whose select flag is currently true, kept so that a new tap can clear it.
	 */
	private DoctorScreeningBean doctorScreening;
	/**
	 * The request most recently started, kept so that a new load can cancel it.
	 */
	private HttpRequest httpRequest;
	
	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	}
	
	public DoctorScreeningPopupWindow(final Activity context,ScreeningCallBack screeningCallBack)
	{
		super(context);
		this.callBack = screeningCallBack;
		activity = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popupwindow_doctor_screening_new, null);
		handler = new MyHandler();
		layout = (RelativeLayout) view.findViewById(R.id.layout_screening_over);
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				DoctorScreeningPopupWindow.this.dismiss();
			}
		});
		
		pb_load = (ProgressBar) view.findViewById(R.id.pb_load);
		group = (RadioGroup) view.findViewById(R.id.rg_screening);
		rb_time = (RadioButton) view.findViewById(R.id.rb_time);
		// rb_time gets this color at first and a different one once it is checked.
		rb_time.setTextColor(Color.rgb(33,171,55));
		group.setOnCheckedChangeListener(new MyCheckedChangeListener());
		match_line = (View) view.findViewById(R.id.view_match_line);
		listView = (PullToRefreshListView) view.findViewById(R.id.screening_listview);
		listView.setOnItemClickListener(new MyItemClickListener());
		listView.setPullToRefreshEnabled(false);
		// Loading starts before the content view is set; pb_load stays visible until setAdapter
		// hides it.
		getdoctorScreeningList(Constant.REFRESH,false);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable();
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(dw);
		update();
	}
	
	/**
	 * Hides the progress bar. For doctorType it reuses a single MatchAdapter and restores the
	 * scroll position to matchPosition. Any other type only hides the progress bar.
	 */
	public void setAdapter(String type)
	{
		pb_load.setVisibility(View.GONE);
		if(type.equals(doctorType)){
			if(matchAdapter==null){
				matchAdapter = new MatchAdapter();
			}
			listView.setAdapter(matchAdapter);
			listView.getRefreshableView().setSelection(matchPosition);
			this.type = doctorType;
		}
	}
	
	public interface ScreeningCallBack
	{
		void callBack(DoctorScreeningBean doctor);
	}
	
	public void getdoctorScreeningList(String caozuo, final boolean isReFreshOrLoadMore)
	{
		pb_load.setVisibility(View.VISIBLE);
		int netType = TUtils.getNetType(activity);
		if(netType!=0)
		{
			// Cancels any earlier request that is still held before starting a new one.
			if(httpRequest!=null)
			{
				httpRequest.cancel();
			}

			// The clinic id comes from the application singleton. The anonymous TypeToken keeps
			// the full JsonBean<List<DoctorScreeningBean>> type for Gson despite generic erasure.
			httpRequest= NetworkTask.getInstance().getOrderDoctorList(MyApplication.getInstance().clinicBean.getId(),
					new ResponseCallback<List<DoctorScreeningBean>>(new TypeToken<JsonBean<List<DoctorScreeningBean>>>()
					{}.getType()){
				@Override
				public void onRequestFinish() {
					super.onRequestFinish();
					// This stops ToastUtils' progress dialog, not pb_load.
					ToastUtils.stopProgressDialog();
				}
				
				@Override
				public void onFail(String status, String msg) {
					// A null or empty server message falls back to the generic failure string.
					ToastUtils.showMessage(TextUtils.isEmpty(msg) ? activity.getString(R.string.str_doSomeThingFail):msg, activity);
				}

				@Override
				public void onRequestFail() {
					ToastUtils.showMessage("服务器异常", activity);	
				}
				
				@Override
				public void onSuccess(List<DoctorScreeningBean> obj) {
					// Rebuilds dList with new beans whose select flag is true only for index 0.
					// For example, 3 doctors give [true, false, false], and doctorScreening
					// becomes the first one. matchPosition is left as it was.
					dList.clear();
					for(int i=0;i<obj.size();i++){
						dList.add(new DoctorScreeningBean(obj.get(i).getId(), obj.get(i).getName(), obj.get(i).getType(), i==0));
					}
					if(!dList.isEmpty()){
						doctorScreening = dList.get(0);
					}
					setAdapter(doctorType);
				}
			});
		}else{
			ToastUtils.showMessage("未连接网络", activity);
		}
	}
	
	class MyItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			// 列表头部占第一个位置
			if(position>0){
				position = position-1;
				if(doctorType.equals(type)){
					// Clears the old flag so that only one entry stays selected.
					if(doctorScreening!=null){
						doctorScreening.setSelect(false);
					}
					dList.get(position).setSelect(true);
					doctorScreening = dList.get(position);
					matchPosition = position;
					// The callback runs before the list is redrawn, and the popup stays open.
					callBack.callBack(doctorScreening);
					matchAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	class ViewHolder
	{
		TextView tv_name;
		ImageView img_select;
	}
	
	/**
	 * Reads dList directly, so changes to it show only after notifyDataSetChanged or after the
	 * adapter is set again.
	 */
	class MatchAdapter extends BaseAdapter
	{
		private LayoutInflater layoutInflater = null;
		
		public MatchAdapter()
		{
			layoutInflater = LayoutInflater.from(activity);
		}
		
		@Override
		public int getCount()
		{
			return dList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return dList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			DoctorScreeningBean doctorScreening = dList.get(position);
			ViewHolder holder = null;
			// Inflates a row only when there is no recycled view, and keeps its child views in a
			// ViewHolder tag.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.item_popupwindow_doctort_screening, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_screening_match_name);
				holder.img_select = (ImageView) convertView.findViewById(R.id.img_screening_match_select);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(doctorScreening.getName());
			// Visibility is set in both branches because a recycled row keeps the state of the
			// doctor it showed before.
			if (doctorScreening.isSelect())
			{
				holder.img_select.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.img_select.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
	{

		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId)
		{
			// Only rb_time is handled: an empty list triggers a new load, and a filled one is
			// reattached without a request.
			if(checkedId == rb_time.getId())
			{
				rb_time.setTextColor(Color.rgb(77, 156, 215));
				match_line.setVisibility(View.VISIBLE);
				if(dList.isEmpty()){
					getdoctorScreeningList(Constant.REFRESH,false);
				}else{
					setAdapter(doctorType);
				}
			}
		}
		
	}
}
