/*
 * Lets the user pick medicines for a consultation and then hands the picks to
 * ConfirmAdviceActivity. On start it reads the consultation extras, derives a tenant id from them
 * and loads medicine categories plus an id-to-medicine map from NetworkTask. Tapping a category
 * rebuilds the visible medicine list from that map. Tapping a medicine toggles it into selectList,
 * and the bottom panel changes its count. Each MedicineBean's select number is shared state: the
 * main list's check mark, the panel and the badge all derive from it, so every change is followed
 * by refreshing all three.
 */
package com.meldenor.app2.activity.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.MedicIneSelectAdapter;
import com.meldenor.app2.adapter.MedicineTypeAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentBean;
import com.meldenor.app2.json.bean.MedicineBean;
import com.meldenor.app2.json.bean.MedicineMergeBean;
import com.meldenor.app2.json.bean.MedicineTypeBean;
import com.meldenor.app2.json.bean.MeetingBean;
import com.meldenor.app2.json.bean.audio.AudioBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.MRadioButton;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.dialog.YeedocDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.AnimationUtil;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 添加用药
 * */
public class AddDrugsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/*控件类*/
	private PullToRefreshListView listView_drugsInfo;//用药信息
	private PullToRefreshListView listView_drugsType;//用药类别
	private PullToRefreshListView listView_selectDrugsInfo;//已选择用药信息
	private TextView tv_selectDrugsInfo;//已选定的用药信息
	private LinearLayout layout_selectDeugs;//已选定的用药布局信息
	private MedicineAdapter medicineAdapter;//用药信息的适配器
	private BaseAdapter medicineTypeAdapter;//用药类别信息的适配器
	/**
	 * Starts as the first category once the load succeeds; clearing its flag before marking a new
	 * one keeps exactly one category highlighted.
	 */
	private MedicineTypeBean lastSelectMedicineType;//记录上次所选择要显示用药的类别
	private TextView tv_selectNumber;//已选择用药数量
	
	/*一般数据类*/
	private String advice;
	private String request_id;
	private AppointmentBean appointmentBean;
	private MeetingBean meetingBean;
	private AudioBean audioBean;
	/**
	 * 1 means the tenant is read from appointmentBean; 0 means it comes from meetingBean or
	 * audioBean.
	 */
	private int isFromOrder;//是否从订单跳转到这个界面
	private int audioOrVideo;//是音频还是视频
	private String tenant_id;
	private MedicineBean medicineBean;
	/**
	 * Keyed by medicine id. It is replaced by the server's map on load, and category filtering
	 * looks ids up here.
	 */
	private Map<Integer, MedicineBean> medicineMap = new HashMap<Integer, MedicineBean>();
	/*集合类*/
	private List<MedicineTypeBean> medicineTypeList = new ArrayList<MedicineTypeBean>();
	private List<MedicineBean> medicineList = new ArrayList<MedicineBean>();
	/**
	 * Holds the same MedicineBean instances as medicineList, so a count changed here also changes
	 * the check mark in the main list.
	 */
	private List<MedicineBean> selectList = new ArrayList<MedicineBean>();
	private BaseAdapter selectMedicineAdapter;
	/*Adapter内部类*/
	private ViewHolder viewHolder = null;

	/*其他类*/
	public static final String TAG = "AddDrugsActivity";
	/*选择药品数量提示语 HTML代码*/
	private String HTML_SELECTNUMBER = "<font color='#000000' >已选择</font><font color='#ff9933' >%1$d</font><font color='#000000' >件药品</font>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_drugs);
		findViewById();
		// Must run before getMedicineTypeList, since the tenant id is derived from these extras.
		getIntentData();
		initView();//视图控件初始化
		initListener();//事件监听初始化
		getMedicineTypeList();//获取用药类别
	}

	@Override
	protected void findViewById() {
		listView_drugsInfo = (PullToRefreshListView) findViewById(R.id.listView_drugsInfo);
		listView_drugsType = (PullToRefreshListView) findViewById(R.id.listView_drugs_type);
		listView_selectDrugsInfo = (PullToRefreshListView) findViewById(R.id.listView_selectDrugs);
		tv_selectDrugsInfo = (TextView) findViewById(R.id.tv_selectDrugsInfo);
		layout_selectDeugs = (LinearLayout) findViewById(R.id.layout_selectDeugsInfo);
		tv_selectNumber = (TextView) findViewById(R.id.tv_selectNumber);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.str_addDurgs);
	}
	
	/**
	 * 获取传入的数据
	 * */
	public void getIntentData(){
		if( getIntent() != null ){
			advice = getIntent().getStringExtra("advice");
			request_id = getIntent().getStringExtra("request_id");
			isFromOrder = getIntent().getIntExtra("isFromOrder", 0);
			audioOrVideo = getIntent().getIntExtra("audioOrVideo", 0);
			appointmentBean = (AppointmentBean) getIntent().getSerializableExtra("appointmentBean");
			// Only one of meetingBean and audioBean is read: the meeting when its extra is
			// present, the audio bean otherwise. pushNextActivity forwards them the same way.
			if( getIntent().hasExtra("meetingBean") ){
				meetingBean = (MeetingBean) getIntent().getSerializableExtra("meetingBean");// 视频会议
			}else{
				audioBean = (AudioBean) getIntent().getSerializableExtra("audioBean");// 音频
			}
		}
	}
	
	@Override
	protected void initView() {
		// Pulling is disabled so all three lists behave as plain lists.
		listView_drugsInfo.setMode(PullToRefreshBase.Mode.DISABLED);
		listView_drugsType.setMode(PullToRefreshBase.Mode.DISABLED);
		listView_selectDrugsInfo.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	@Override
	protected void initListener() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.btn_nextStep).setOnClickListener(this);
		findViewById(R.id.img_car).setOnClickListener(this);
		listView_drugsType.setOnItemClickListener(this);
		listView_drugsInfo.setOnItemClickListener(onItemClickListener);
		layout_selectDeugs.setOnClickListener(this);
		tv_selectNumber.setOnClickListener(this);
	}
	
	/**
	 * 设置用药类别数据显示适配器
	 * */
	public void setMedicineTypeAdapter(){
		// Created on the first call and only notified afterwards; the adapter keeps a reference to
		// medicineTypeList, so later edits to that list appear on notify.
		if( medicineTypeAdapter == null ){
			medicineTypeAdapter = new MedicineTypeAdapter(AddDrugsActivity.this, medicineTypeList);
			listView_drugsType.setEmptyText("列表为空");
			listView_drugsType.setAdapter(medicineTypeAdapter);
		}else{
			medicineTypeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置用药信息显示适配器
	 * */
	public void setMedicineAdapter(){
		// MedicineAdapter reads medicineList from the activity directly, so clearing and refilling
		// that list followed by this call is enough to redraw it.
		if( medicineAdapter == null ){
			medicineAdapter = new MedicineAdapter(AddDrugsActivity.this,AddDrugsActivity.this);
			listView_drugsInfo.setEmptyText("列表为空");
			listView_drugsInfo.setAdapter(medicineAdapter);
		}else{
			medicineAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置选择的用药信息显示适配器
	 * */
	public void setSelectMedicineAdapter(){
		if( selectMedicineAdapter == null ){
			selectMedicineAdapter = new MedicIneSelectAdapter(AddDrugsActivity.this, selectList, AddDrugsActivity.this);
			listView_selectDrugsInfo.setEmptyText("列表为空");
			listView_selectDrugsInfo.setAdapter(selectMedicineAdapter);
		}else{
			selectMedicineAdapter.notifyDataSetChanged();
		}
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按键
		case R.id.ib_back:
			finish();
			break;
		case R.id.ima_introduce:
			// The tag was set to the row position in MedicineAdapter.getView, so this indexes the
			// currently filtered medicineList.
			MedicineBean medicineBean_ = medicineList.get((Integer)v.getTag());
			// Missing names or descriptions become empty strings; the description is rendered as
			// HTML.
			new YeedocDialog(AddDrugsActivity.this, R.style.MyDialog_backEnable2).setTitle(StringUtils.isEmpty(medicineBean_.getName())?"":medicineBean_.getName()).setContent(Html.fromHtml(StringUtils.isEmpty(medicineBean_.getDescriptions())?"":medicineBean_.getDescriptions())).show();
			LogUtil.i(TAG, Html.fromHtml(StringUtils.isEmpty(medicineBean_.getDescriptions())?"":medicineBean_.getDescriptions())+"");
			LogUtil.i(TAG, medicineBean_.getDescriptions()+"");
			break;
		// 下一步
		case R.id.btn_nextStep:
			// With nothing selected, a dialog asks first: its "add" button has an empty handler,
			// while "no medicine" still proceeds with an empty list.
			if( selectList.isEmpty() ){
				new IOSAlertDialog(AddDrugsActivity.this).builder().setPrompt_content_value("您还未添加任何建议用药").setNegativeButton("添加建议用药", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).setPositiveButton("不建议用药", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pushNextActivity();
					}
				}).show();
			}else{
				pushNextActivity();
			}
			break;
			//购物车
		case R.id.layout_selectDeugsInfo:
		case R.id.img_car:
		case R.id.tv_selectNumber:
			// One toggle serves the panel, the cart icon and the badge. The adapter is set before
			// the panel is shown so it opens with current data.
			if(layout_selectDeugs.getVisibility() == View.VISIBLE){
				// 关闭动画
				new AnimationUtil(AddDrugsActivity.this.getApplicationContext(), R.anim.translate_down).setLinearInterpolator().startAnimation(layout_selectDeugs);
				layout_selectDeugs.setVisibility(View.GONE);
			}else{
				setSelectMedicineAdapter();
				layout_selectDeugs.setVisibility(View.VISIBLE);
				// 打开动画
				new AnimationUtil(AddDrugsActivity.this.getApplicationContext(), R.anim.translate_up_current).setLinearInterpolator().startAnimation(layout_selectDeugs);
			}
			break;
		case R.id.img_selectAdd:
				// The tag is read as an index into selectList. Only the quantity grows, so the
				// badge, which counts distinct medicines, does not change.
				MedicineBean medicineBean_add = selectList.get((Integer)v.getTag());
				medicineBean_add.setSelectNumber(medicineBean_add.getSelectNumber() + 1);
				setSelectMedicineAdapter();
				showSelectMedicineNumber();
				break;
			//点击减号减少用药数量
		case R.id.img_reduction:
			MedicineBean medicineBean_reduction = selectList.get((Integer)v.getTag());
			// Going below 1 removes the medicine entirely, e.g. 2 becomes 1 but 1 becomes 0 and is
			// dropped. The main list is refreshed too, because its check mark depends on the
			// count.
			if( medicineBean_reduction.getSelectNumber() == 1 ){
				medicineBean_reduction.setSelectNumber(0);
				selectList.remove(medicineBean_reduction);
			}else{
				medicineBean_reduction.setSelectNumber(medicineBean_reduction.getSelectNumber()-1);
			}
			setMedicineAdapter();
			setSelectMedicineAdapter();
			showSelectMedicineNumber();
			break;
		default:
			break;
		}
	}
	
	public void pushNextActivity(){
		Intent intent = new Intent(AddDrugsActivity.this, ConfirmAdviceActivity.class);
		intent.putExtra("advice", advice);
		intent.putExtra("request_id", request_id);
		intent.putExtra("isFromOrder", isFromOrder);
		intent.putExtra("audioOrVideo", audioOrVideo);
		intent.putExtra("appointmentBean", appointmentBean);
		if (meetingBean != null) {
			intent.putExtra("meetingBean", meetingBean);
		}else{
			intent.putExtra("audioBean", audioBean);
		}
		intent.putExtra("list", (Serializable)selectList);
		// Request code 1 is what onActivityResult checks for.
		startActivityForResult(intent, 1);
	}
	
	public void showSelectMedicineNumber(){
		if( selectList.size() > 0 ){
			tv_selectDrugsInfo.setText(Html.fromHtml(String.format(HTML_SELECTNUMBER, selectList.size())));
			// The badge shows the number of distinct medicines, capped at 99: 5 shows "5", 120
			// shows "99".
			tv_selectNumber.setText((selectList.size()<99?selectList.size():99)+"");
			tv_selectNumber.setVisibility(View.VISIBLE);
		}else{
			tv_selectNumber.setVisibility(View.GONE);
			tv_selectDrugsInfo.setText("还未添加建议用药");
		}
	}
	
	/**
	 * 联网获取用药类型列表
	 * */
	public void getMedicineTypeList(){
		// An order takes the tenant from its first order item's appointment; otherwise the
		// meeting's tenant id is used when present, else the audio bean's.
		if(isFromOrder == 1){
			tenant_id = appointmentBean.getOrder_item().get(0).getAppointment().getTenant_id();
		}else if( isFromOrder == 0 ){
			tenant_id = (meetingBean != null?meetingBean.getTenant_id()+"":audioBean.getTenant_id());
		}
		ToastUtils.startProgressDialog(AddDrugsActivity.this, "数据加载中...");
		NetworkTask.getInstance().getMedicineType(tenant_id, new ResponseCallback<MedicineMergeBean>(new TypeToken<JsonBean<MedicineMergeBean>>() { }.getType()) {
			@Override
			public void onRequestFinish() {
				super.onRequestFinish();
				ToastUtils.stopProgressDialog();
			}
			
			@Override
			public void onSuccess(MedicineMergeBean medicineMergeBean) {
				// Categories are appended, and the first one is highlighted to match the full
				// medicine list that is shown initially.
				medicineTypeList.addAll(medicineMergeBean.getType_list());
				medicineMap = medicineMergeBean.getMedicine();
				if(medicineTypeList != null && !medicineTypeList.isEmpty()){
					setMedicineTypeAdapter();
					lastSelectMedicineType  = medicineTypeList.get(0);
					lastSelectMedicineType.setIsSelect(true);
				}
				if(medicineMap != null){
					// All medicines are shown at first, unfiltered, in the map's iteration order.
					medicineList.addAll(medicineMap.values());
					setMedicineAdapter();
				}
			}

			@Override
			public void onFail(String status, String msg) {
				ToastUtils.showMessage(AddDrugsActivity.this.getString(R.string.str_loadDataFail), AddDrugsActivity.this.getApplicationContext());
			}

			@Override
			public void onRequestFail() {
				ToastUtils.showMessage(AddDrugsActivity.this.getString(R.string.str_loadDataFail), AddDrugsActivity.this.getApplicationContext());
			}
		});
	}
	
	/**
	 * 用药类别ListView的条目点击事件
	 * */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the pull-to-refresh list include header rows, so they are subtracted
		// before indexing medicineTypeList.
		position = position-listView_drugsType.getRefreshableView().getHeaderViewsCount(); //减去头部数量
		MedicineTypeBean medicineTypeBean = medicineTypeList.get(position);
		// The list is filtered before the highlight moves; both redraw through their own adapters.
		searchMedicine(medicineTypeBean.getMedicine_ids(), medicineTypeBean.getId());
		// 记录最后一次选定的条目，并更新列表的条目状态
		if (lastSelectMedicineType != null) {
			lastSelectMedicineType.setIsSelect(false);
		}
		medicineTypeBean.setIsSelect(true);
		lastSelectMedicineType = medicineTypeBean;
		setMedicineTypeAdapter();
	}
	
	/**
	 * 按类别筛选要显示的用药信息，类别ID为-1时显示全部
	 * @param medicine_ids 用药信息ID列表
	 * */
	public void searchMedicine(List<Integer> medicine_ids, int medicine_type_id ){
		medicineList.clear();
		// -1 shows every medicine in the map; any other id keeps only those listed ids that exist
		// in the map, e.g. ids [4, 7] with only 4 in the map show one medicine.
		if(medicine_type_id == -1){
			medicineList.addAll(medicineMap.values());
		}else{
			for (int i = 0; i < medicine_ids.size(); i++) {
				if(medicineMap.get(medicine_ids.get(i)) != null){
					medicineList.add(medicineMap.get(medicine_ids.get(i)));
				}
			}
		}
		setMedicineAdapter();
	}
	
	/**
	 * 用药信息ListView的条目点击事件
	 * */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header count is subtracted before indexing medicineList.
				position = position-listView_drugsType.getRefreshableView().getHeaderViewsCount(); //减去头部数量
				// A count of 0 checks the row, and any higher count unchecks it and removes it
				// from the selection.
				MedicineBean medicineBean = medicineList.get(position);
				// The position travels to onCheckChange through the radio button's tag, which that
				// method reads back.
				viewHolder.rb_select.setTag(position);
				// 未选定的立即添加到已选列表
				if( medicineBean.getSelectNumber() == 0 ){
					onCheckChange(viewHolder.rb_select, true);
				}else if( medicineBean.getSelectNumber() > 0 ){
					onCheckChange(viewHolder.rb_select, false);
				}
			}
		};
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理选择完毕后的操作
		if (resultCode == RESULT_OK && requestCode == 1) {
			// A missing operation extra counts as 2. Operation 1 sets OK and closes this screen as
			// well; operation 2 copies the edited quantities back.
			switch (data.getIntExtra("operation", 2)) {
			case 1:
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				// The returned list holds deserialized beans, so quantities are copied onto the
				// existing selectList instances, which medicineList shares, rather than replacing
				// them. Matching relies on contains and indexOf, so it follows MedicineBean's
				// equality.
				List<MedicineBean> middleList = (List<MedicineBean>) data.getSerializableExtra("list");
				if (middleList != null) {
					// Beans missing from the returned list are reset to 0 and dropped through the
					// iterator, which allows removal while looping.
					Iterator<MedicineBean> iter=selectList.iterator();
					while(iter.hasNext()){
						MedicineBean medicineBean = iter.next();
						if(middleList.contains(medicineBean)){
							medicineBean.setSelectNumber(middleList.get(middleList.indexOf(medicineBean)).getSelectNumber());
						}else{
							medicineBean.setSelectNumber(0);
							iter.remove();
						}
					}
					// 遍历更新已选中药品列表当中的每一项数据
					for (int i = 0; i < selectList.size(); i++) {
						if( middleList.contains(selectList.get(i)) ){
							selectList.get(i).setSelectNumber(middleList.get(middleList.indexOf(selectList.get(i))).getSelectNumber());
						}else {
							selectList.remove(i);
						}
					}
					// All three views are refreshed because the counts feed the panel, the check
					// marks and the badge.
					setSelectMedicineAdapter();
					setMedicineAdapter();
					showSelectMedicineNumber();
				}
				break;
			}
		}
	}
	
	/**
	 * Renders medicineList with a name, a company, a check mark that is not clickable and an info
	 * icon. The activity is passed as the click listener so the icon is handled in onClick.
	 */
	class MedicineAdapter extends BaseAdapter { 

		private LayoutInflater layoutInflater;
		private View.OnClickListener onClickListener;
		private int selectedIndex;
		@SuppressWarnings("unused")
		private Context context;
	
		public MedicineAdapter(Context context,View.OnClickListener onClickListener) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.onClickListener = onClickListener;
		}
		
		private void setSelectedIndex(int position){
			selectedIndex = position;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return medicineList.size();
		}

		@Override
		public Object getItem(int position) {
			return medicineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The row's bean is written into the activity's medicineBean field before it is used.
			medicineBean = medicineList.get(position);
			viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_medicine, null);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_medicineName);
				viewHolder.tv_chang = (TextView) convertView.findViewById(R.id.tv_chang);
				viewHolder.rb_select = (MRadioButton) convertView.findViewById(R.id.rb_select);
				viewHolder.ima_introduce = (ImageView) convertView.findViewById(R.id.ima_introduce);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tv_name.setText(medicineBean.getName());
			viewHolder.tv_chang.setText(medicineBean.getCompany());
			// The check mark only reflects the count; the row's item click listener does the
			// toggling.
			viewHolder.rb_select.setClickable(false);
			
			// The position stored here is what the ima_introduce branch of onClick reads.
			viewHolder.ima_introduce.setTag(position);
			viewHolder.ima_introduce.setOnClickListener(onClickListener);
			
			// 根据选择数量设置选中状态
			if( medicineBean.getSelectNumber() > 0 ){
				// The checkbox is checked for any count above 0. A count of 0 shows it
				// unchecked.
				viewHolder.rb_select.setChecked(true);
			}else {
				viewHolder.rb_select.setChecked(false);
			}
			return convertView;
		}
	}
	
	/**
	 * Checking sets the count to 1 and appends the bean; unchecking sets it to 0 and removes it.
	 * Then the main list, the panel and the badge are refreshed together.
	 */
	public void onCheckChange(MRadioButton mRadioButton, boolean isChecked) {
		MedicineBean medicineBean = medicineList.get((Integer)mRadioButton.getTag());
		// 将当前的项的状态进行改变
		if( isChecked ){
			medicineBean.setSelectNumber(1);
			selectList.add(medicineBean);
		}else{
			medicineBean.setSelectNumber(0);
			selectList.remove(medicineBean);
		}
		setMedicineAdapter();
		setSelectMedicineAdapter();
		showSelectMedicineNumber();
	}
	
	class ViewHolder {
		TextView tv_name;
		TextView tv_chang;
		MRadioButton rb_select;
		ImageView ima_introduce;
	}

	@Override
	public void finish() {
		super.finish();
		// Removes this activity from MyApplication.list every time it finishes, including the
		// finish that operation 1 triggers.
		MyApplication.list.remove(this);
	}
}
