/*
 * Shows one appointment order and lets the signed-in side act on it. onCreate reads the "id" extra
 * and fetches the order through NetworkTask. Each successful response, or an AppointmentBean
 * posted on EventBus, is stored in appointmentBean and drawn by showInfo into a header view that
 * sits above a pull-to-refresh list of order messages. The status of the first order item decides
 * the action button labels, the confirm dialog text and which NetworkTask call operationOrder
 * sends. Some actions pass through ReplyMsgActivity first and resume in onActivityResult, and a
 * successful action posts 110 on EventBus and closes the screen.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.appstart.AppStart;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.NoMsgAdapter;
import com.meldenor.app2.adapter.OrderMsgAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.OrderDetail;
import com.meldenor.app2.json.bean.OrderItemBean;
import com.meldenor.app2.json.bean.OrderMessage;
import com.meldenor.app2.json.bean.Patient;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.widget.BorderTextView;
import com.meldenor.app2.widget.ExpandableTextView;
import com.meldenor.app2.widget.StarView;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PublicUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
	/**
	 * 列表
	 */
	private PullToRefreshListView listView;
	/**
	 * 返回按钮
	 */
	private ImageButton ib_back;
	/**
	 * 页头
	 */
	private View layout_head;
	/**
	 * 标题
	 */
	private TextView tv_title;
	/**
	 * 拨打电话
	 */
	private ImageView img_callPhone;
	/**
	 * 订单状态
	 */
	private TextView tv_state;
	/**
	 * 服务项名称
	 */
	private TextView tv_serviceName;
	/**
	 * 服务项价格
	 */
	private TextView tv_serviceMoney;
	/**
	 * 服务封面图
	 */
	private ImageView img_serviceImg;

	/**
	 * 医生姓名
	 */
	private TextView tv_doctorInfo;
	/**
	 * 诊所名称
	 */
	private TextView tv_clinicName;
	/**
	 * 就诊地址
	 */
	private TextView tv_address;
	/**
	 * 就诊时间
	 */
	private TextView tv_time;
	/**
	 * 用户名
	 */
	private TextView tv_userName;
	/**
	 * 用户头像
	 */
	private ImageView img_userHead;

	/**
	 * 回复消息按钮
	 */
	private Button btn_replyMsg;
	/**
	 * 接受按钮
	 */
	private Button btn_accept;
	
	/**
	 * Second action button in the header; showOrderInfo changes its label or hides it according to
	 * the first order item's status, and onClick routes it to a dialog or to ReplyMsgActivity.
	 */
	private Button btn_refuse;
	
	/**
	 * 医生建议布局容器
	 */
	private LinearLayout layout_doctor_advices;
	
	/**
	 * 服务说明图片
	 */
	private ImageView img_serviceDesImg;

	/**
	 * 适配器
	 */
	private BaseAdapter adapter;
	
	/**
	 * 订单编号
	 */
	private TextView tv_orderNum;
	
	/**
	 * 订单生成时间
	 */
	private TextView tv_makeOrderTime;
	/**
	 * 补充说明
	 */
	private TextView tv_remarks;
	
	/**
	 * Two-slot HTML template, label in green and value in gray, filled with String.format and
	 * rendered by Html.fromHtml; for example format(strHtml, "姓名：", name) gives a green label
	 * followed by the gray name.
	 */
	private String strHtml="<font color='#89C997'>%1$s</font><font color='#707070'>%2$s</font>";

	private String patientInfoHtml="<font color='#1B1B1B'>%1$s</font><font color='#707070'>%2$s</font>";

	/**
	 * Three-slot template for the doctor line: label, doctor name, then the mobile number in a
	 * darker green.
	 */
	private String strDocInfoHtml="<font color='#89C997'>%1$s</font><font color='#707070'>%2$s</font><font color='#22ac38'>%3$s</font>";
	/**
	 * 预约单详情
	 */
	private AppointmentBean appointmentBean;
	
	/**
	 * 订单详情
	 */
	private OrderDetail orderDetail;
	
	/**
	 * 消息列表
	 */
	private List<OrderMessage> list = new ArrayList<OrderMessage>();
	
	/**
	 * Confirm dialog for the accept and refuse actions, built once on first use in
	 * showIosAlertDialog and reused; its data slot carries the id of the button that opened it.
	 */
	private IOSAlertDialog dialog;
	
	/**
	 * Order owner taken from appointmentBean.getUser(); supplies the header avatar and name and
	 * the number used by the call button.
	 */
	private MemberBean orderUserBean;
	
	/**
	 * Text for the confirm dialog; showIosAlertDialog overwrites it per status, and for statuses
	 * with no case it keeps whatever value it last held.
	 */
	private String dialogMsg="确定执行该操作吗？";
	
	/**
	 * Number of thumbnail columns the usable screen width is divided into when sizing symptom and
	 * advice images.
	 */
	private int maxNum=4;
	
	/**
	 * Side length in pixels of each square thumbnail, computed once in onCreate and applied in
	 * showImage.
	 */
	private int imgWidth=0;

	/**
	 * Click handler for thumbnails set up by showImage: the default tag holds the whole URL list
	 * and the R.id.position tag holds the tapped index, and both are handed to ImagesActivity.
	 */
	private View.OnClickListener ImageOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// Views that showImage never tagged are ignored; any cast failure on the tags is
				// caught below and only printed.
				if(v.getTag()!=null) {
					int position=(Integer)v.getTag(R.id.position);
					Intent intent = new Intent(OrderDetailActivity.this,ImagesActivity.class);
					intent.putExtra("list", (Serializable)v.getTag());
					intent.putExtra("selectPosition", position);
					startActivity(intent);
					// Called after startActivity so the gallery opens with a slide-in-from-bottom
					// animation instead of the default one.
					OrderDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.animation_no);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_detail);
		// Example: with a 1080 px wide screen and an imgMargin of 150 px, imgWidth is (1080 - 150)
		// / 4 = 232 px, so four square thumbnails fit on one row.
		int imgMargin=PublicUtil.dip2px(getApplicationContext(),50);
		imgWidth=(getResources().getDisplayMetrics().widthPixels-imgMargin)/maxNum;
		// Registered before any request is sent so onEventMainThread can receive AppointmentBean
		// posts; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		// Views must be looked up first, since getIntentData shows a dialog and the response
		// callbacks write into these fields; initView then adds the header to the list.
		findViewById();
		getIntentData();
		initView();
		initListener();
	}

	@Override
	protected void findViewById() {
		// Inflated with no parent and attached later as a list header in initView, so every widget
		// inside it is looked up on layout_head rather than on the activity.
		layout_head = LayoutInflater.from(this).inflate(R.layout.layout_order_head, null);
		listView = (PullToRefreshListView) findViewById(R.id.listView_orderMsg);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_state = (TextView) layout_head.findViewById(R.id.tv_strState);
		tv_serviceName = (TextView) layout_head.findViewById(R.id.tv_serviceName);
		tv_serviceMoney = (TextView) layout_head.findViewById(R.id.tv_serviceMoney);
		tv_clinicName = (TextView) layout_head.findViewById(R.id.tv_clinicName);
		tv_time = (TextView) layout_head.findViewById(R.id.tv_time);
		tv_address = (TextView) layout_head.findViewById(R.id.tv_address);
		tv_doctorInfo = (TextView) layout_head.findViewById(R.id.tv_doctorInfo);
		tv_orderNum = (TextView) layout_head.findViewById(R.id.tv_orderNum);
		tv_userName = (TextView) layout_head.findViewById(R.id.tv_userName);
		tv_makeOrderTime = (TextView) layout_head.findViewById(R.id.tv_makeOrderTime);
		tv_remarks = (TextView) layout_head.findViewById(R.id.tv_remarks);
		
		img_serviceImg = (ImageView) layout_head.findViewById(R.id.img_serviceImg);
		img_userHead = (ImageView) layout_head.findViewById(R.id.img_userHead);
		img_callPhone = (ImageView) layout_head.findViewById(R.id.img_callPhone);
		img_serviceDesImg = (ImageView) layout_head.findViewById(R.id.img_serviceDetailImg);
		
		btn_refuse = (Button) layout_head.findViewById(R.id.btn_refuse);
		btn_accept = (Button) layout_head.findViewById(R.id.btn_accept);
		// The reply button belongs to the activity layout, not to the header, so it stays visible
		// while the list scrolls.
		btn_replyMsg = (Button) findViewById(R.id.btn_replyMsg);
		
		layout_doctor_advices = (LinearLayout) layout_head.findViewById(R.id.layout_doctor_advices);
	}
	
	/**
	 * Starts loading only when a non-empty "id" extra is present; without it nothing is fetched,
	 * and the screen stays empty until an AppointmentBean arrives over EventBus.
	 */
	public void getIntentData() {
		if(getIntent()!=null) {
			String id = getIntent().getStringExtra("id");
			if(!TextUtils.isEmpty(id)) {
				// The loading dialog shown here is dismissed in the request's onRequestFinish.
				showDialog();
				getOrderDetail(id);
			}
		}
	}

	@Override
	protected void initView() {
		tv_title.setText(R.string.str_orderDetail);
		// The header is added here, before setAdapter ever sets an adapter on the list.
		listView.getRefreshableView().addHeaderView(layout_head);
	}
	
	/**
	 * Guard for every later getOrder_item().get(0) call; it is false when the order, its item
	 * list, or the first item is missing.
	 */
	private boolean hasOrderItem() {
		return appointmentBean!=null&&appointmentBean.getOrder_item()!=null&&!appointmentBean.getOrder_item().isEmpty();
	}

	/**
	 * Renders the whole screen from appointmentBean. orderDetail is taken from the first order
	 * item, and when the item list is empty it keeps whatever an earlier response set. The
	 * messages are marked read first, then order, patient, optional service, doctor and advice
	 * sections are filled, and the message list goes last.
	 */
	public void showInfo() {
		if(appointmentBean!=null) {
			markReadMessage();
			if(appointmentBean.getOrder_item()!=null&&!appointmentBean.getOrder_item().isEmpty()) {
				orderDetail=appointmentBean.getOrder_item().get(0).getAppointment();
			}
			orderUserBean=appointmentBean.getUser();
			showOrderInfo();
			showPatientsInfo(orderDetail!=null?orderDetail.getPatients():null);
			// Only loginType "1" shows the service description and doctor card; any other value
			// leaves those sections as laid out.
			if("1".equals(MyApplication.getInstance().loginType)) {
				showServiceInfo();
				showDoctorInfo();
			}
			if(appointmentBean.getStatus()==14||appointmentBean.getStatus()==22||appointmentBean.getStatus()==24) {// 14已完成,22用户已确认已就诊,24自动确认完成
				showDoctorAdvices();
			}
			showOrderMessages();
		}
	}
	
	/**
	 * 显示医生信息
	 */
	public void showDoctorInfo(){
		// Fills the doctor card only when the order detail has a doctor; otherwise the card keeps
		// its layout visibility.
		DoctorBean doctorBean=orderDetail!=null?orderDetail.getDoctor():null;
		if(doctorBean!=null){
			LinearLayout layout_doctorInfo=(LinearLayout) layout_head.findViewById(R.id.layout_doctorInfo);
			layout_doctorInfo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(doctorBean.getAvatar(),(ImageView) layout_doctorInfo.findViewById(R.id.img_doctorHead), MyApplication.getDocImgOption());
			((TextView) layout_doctorInfo.findViewById(R.id.tv_doctorname)).setText(doctorBean.getRealname());
			((TextView) layout_doctorInfo.findViewById(R.id.tv_position)).setText(doctorBean.getTitle());
			DoctorBean.setStateTextByPublish(getResources(), doctorBean.getPublish(), (BorderTextView) layout_doctorInfo.findViewById(R.id.btv_state));
			((TextView) layout_doctorInfo.findViewById(R.id.tv_medicalInstitutions)).setText(doctorBean.getHospital()+"  "+doctorBean.getProjectname());
			((ExpandableTextView) layout_doctorInfo.findViewById(R.id.expand_text_ly)).setText("擅长领域：", doctorBean.getSuperioritys());
			((ExpandableTextView) layout_doctorInfo.findViewById(R.id.expand_text_jl)).setText("工作经历：", doctorBean.getDescriptions());
			((ExpandableTextView) layout_doctorInfo.findViewById(R.id.expand_text_cg_js)).setText("生科研成果/获奖介绍：", doctorBean.getWinning());

			// Each divider is shown only when the section text under it is non-empty, so empty
			// sections get no separator.
			if(!TextUtils.isEmpty(doctorBean.getSuperioritys())){
				layout_doctorInfo.findViewById(R.id.line_ly).setVisibility(View.VISIBLE);
			}

			if(!TextUtils.isEmpty(doctorBean.getDescriptions())){
				layout_doctorInfo.findViewById(R.id.line_jl).setVisibility(View.VISIBLE);
			}

			if(!TextUtils.isEmpty(doctorBean.getWinning())){
				layout_doctorInfo.findViewById(R.id.line_cg_js).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示服务说明信息
     */
	public void showServiceInfo(){
		// With no orderDetail, the service section stays as laid out. Otherwise it is made
		// visible, and the optional cover image and remarks are shown or hidden by whether their
		// text is empty.
		if(orderDetail!=null) {
			layout_head.findViewById(R.id.layout_service_des).setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(orderDetail.getImages())){
				img_serviceDesImg.setVisibility(View.VISIBLE);
				// The listener exists only to resize the view after the bitmap arrives; the start,
				// fail and cancel callbacks do nothing.
				ImageLoader.getInstance().displayImage(orderDetail.getImages(), img_serviceDesImg, getServiceDesImgOption(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						if(loadedImage!=null){
							try {
								float winWidth=getResources().getDisplayMetrics().widthPixels;
								// Scale factor from bitmap width to screen width; for example a
								// 540x300 bitmap on a 1080 px screen gives bl = 2.0, so the view
								// is set to 1080 x 600.
								float bl=(float)winWidth/(float)(loadedImage.getWidth());
								// The cast assumes a LinearLayout parent; any exception here is
								// caught and only printed, leaving the view at its layout size.
								LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) view.getLayoutParams();
								layoutParams.width=(int) winWidth;
								layoutParams.height=(int) ((loadedImage.getHeight())*bl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}else{
				img_serviceDesImg.setVisibility(View.GONE);
			}
			tv_remarks.setText(orderDetail.getDescriptions());
			tv_remarks.setVisibility(!TextUtils.isEmpty(orderDetail.getDescriptions())?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * Does nothing unless an order item exists. The first item's status picks the action buttons:
	 * status 2 keeps the layout's default labels, statuses 8, 12 and 16 relabel them, and 22 or 24
	 * replace them with the review block. Any other status hides them. The common fields and the
	 * orderDetail fields follow.
	 */
	public void showOrderInfo() {
		if(hasOrderItem()) {
			switch (appointmentBean.getOrder_item().get(0).getStatus()) {
			case 2://医生确认预约单
				break;
			case 8://用户发起取消申请
				btn_refuse.setVisibility(View.INVISIBLE);
				btn_accept.setText(R.string.str_temporaryCancel);
				break;
			case 12://已支付
				btn_refuse.setText(R.string.str_temporaryCancel);
				btn_accept.setText(R.string.str_confirmHaveBeanService);
				break;
			case 16://用户发起退款申请
				btn_refuse.setText(R.string.str_docRefuseBackPay);
				btn_accept.setText(R.string.str_docApplyBackPay);
				break;
			case 22://已确认已完成诊断(用户)
			case 24:// 自动确认完成
				// The action row is hidden, and each of the clinic, doctor and service reviews is
				// filled only if that comment exists, before the review block is shown.
				layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
				if(appointmentBean.getClinic_comment()!=null){
					((TextView) layout_head.findViewById(R.id.tv_pl_clinic)).setText(appointmentBean.getClinic_comment().getContent());
					((StarView) layout_head.findViewById(R.id.star_clinic)).setSelectNum(appointmentBean.getClinic_comment().getStar());
				}
				
				if(appointmentBean.getDoctor_comment()!=null){
					((TextView) layout_head.findViewById(R.id.tv_pl_doctor)).setText(appointmentBean.getDoctor_comment().getContent());
					((StarView) layout_head.findViewById(R.id.star_doctor)).setSelectNum(appointmentBean.getDoctor_comment().getStar());
				}
				if(appointmentBean.getService_comment()!=null){
					((TextView) layout_head.findViewById(R.id.tv_pl_service)).setText(appointmentBean.getService_comment().getContent());
					((StarView) layout_head.findViewById(R.id.star_service)).setSelectNum(appointmentBean.getService_comment().getStar());
				}
				
				layout_head.findViewById(R.id.layout_pj).setVisibility(View.VISIBLE);
				break;
			default:
				layout_head.findViewById(R.id.layout_doSomeThing).setVisibility(View.GONE);
				break;
			}
			tv_serviceName.setText(appointmentBean.getTitle());
			// Price text example: amount "100" with unit "次" shows "100元/次", and with no unit it
			// shows "100元".
			if(TextUtils.isEmpty(appointmentBean.getOrder_item().get(0).getUnit())){
				tv_serviceMoney.setText(appointmentBean.getStringAmount()+"元");
			}else{
				tv_serviceMoney.setText(appointmentBean.getStringAmount()+"元/"+appointmentBean.getOrder_item().get(0).getUnit());
			}

			tv_state.setText(appointmentBean.getTitleByStatus());
			tv_orderNum.setText("订单编号："+appointmentBean.getId());
			// The creation time is reformatted from yyyy-MM-dd HH:mm:ss to yyyy/MM/dd HH:mm and
			// followed by the "generated this order" suffix.
			tv_makeOrderTime.setText(PublicUtil.chengaDateStyle(appointmentBean.getCreated_at(),"yyyy-MM-dd HH:mm:ss","yyyy/MM/dd HH:mm")+"生成该订单");
			if(orderDetail!=null) {
				ImageLoader.getInstance().displayImage(orderDetail.getService_avatar(), img_serviceImg, MyApplication.getOptions());
				tv_clinicName.setText(Html.fromHtml(String.format(strHtml, "云诊所：", orderDetail.getClinic().getName())));
				tv_address.setText(Html.fromHtml(String.format(strHtml, "预约地址：", orderDetail.getCompleteAddress())));
				// For loginType "2" the doctor line is hidden; for other login types it is shown
				// only when a doctor is attached.
				if("2".equals(MyApplication.getInstance().loginType)){
					tv_doctorInfo.setVisibility(View.GONE);
				}else{
					if(orderDetail.getDoctor()!=null){
						String docName=orderDetail.getDoctor().getRealname();
						// Names longer than five characters are cut to the first five plus "...";
						// the mobile number is prefixed with two tab characters to space it from
						// the name.
						tv_doctorInfo.setText(Html.fromHtml(String.format(strDocInfoHtml, "医　　生：", 
								docName.length()>5?docName.substring(0, 5)+"...":docName,"\t\t"+orderDetail.getDoctor().getMobile())));
					}else{
						tv_doctorInfo.setVisibility(View.GONE);
					}
				}
				// The start time shows the full date and minutes while the end time shows only
				// HH:mm, joined with "~" into one range.
				tv_time.setText(Html.fromHtml(String.format(strHtml, "预约时间：", PublicUtil.chengaDateStyle(orderDetail.getStart_time(),"yyyy-MM-dd HH:mm:ss","yyyy/MM/dd HH:mm")+
									"~"+	PublicUtil.chengaDateStyle(orderDetail.getEnd_time(),"yyyy-MM-dd HH:mm:ss","HH:mm")
								)));
				if(orderUserBean!=null) {
					ImageLoader.getInstance().displayImage(orderUserBean.getAvatar(), img_userHead, MyApplication.getDocImgOption());
					tv_userName.setText(orderUserBean.getRealname());
				}
			}
		}
	}

	/**
	 * 显示患者信息
     */
	public void showPatientsInfo(Patient patient){
		if(patient!=null){
			TextView tv_patientBirthDay=(TextView) layout_head.findViewById(R.id.tv_patientBirthDay);
			TextView tv_patientPhone=(TextView) layout_head.findViewById(R.id.tv_patientPhone);
			TextView tv_height=(TextView) layout_head.findViewById(R.id.tv_height);
			TextView tv_weight=(TextView) layout_head.findViewById(R.id.tv_weight);
			TextView tv_blood=(TextView) layout_head.findViewById(R.id.tv_blood);


			((TextView) layout_head.findViewById(R.id.tv_patientName)).setText(Html.fromHtml(String.format(strHtml,"姓名：",patient.getRealname())));
			((TextView) layout_head.findViewById(R.id.tv_patientSex)).setText(Html.fromHtml(String.format(strHtml,"性别：",patient.getSex()==0?"女":"男")));
			tv_patientBirthDay.setText(Html.fromHtml(String.format(strHtml,"生日：",PublicUtil.chengaDateStyle(patient.getBirthday(),"yyyy-MM-dd","yyyy/MM/dd"))));
			if(!TextUtils.isEmpty(patient.getMobile())){
				tv_patientPhone.setText(Html.fromHtml(String.format(strHtml,"手机号：",patient.getMobile())));
				tv_patientPhone.setVisibility(View.VISIBLE);
			}else{
				tv_patientPhone.setVisibility(View.GONE);
			}
			// Height and weight lines appear only for positive values, and phone and blood type
			// only for non-empty text; otherwise the line is set to GONE.
			if(patient.getHeight()>0){
				tv_height.setText(Html.fromHtml(String.format(strHtml,"身高：",(patient.getHeight()+"cm"))));
				tv_height.setVisibility(View.VISIBLE);
			}else{
				tv_height.setVisibility(View.GONE);
			}

			if(patient.getWeight()>0){
				tv_weight.setText(Html.fromHtml(String.format(strHtml,"体重：",patient.getWeight()+"kg")));
				tv_weight.setVisibility(View.VISIBLE);
			}else{
				tv_weight.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(patient.getBlood())){
				tv_blood.setText(Html.fromHtml(String.format(strHtml,"血型：",patient.getBlood())));
				tv_blood.setVisibility(View.VISIBLE);
			}else{
				tv_blood.setVisibility(View.GONE);
			}
		}
		showSymptomDes(patient);
	}
	
	/**
	 * The same list instance is handed to OrderMsgAdapter, so it is cleared and refilled in place
	 * rather than replaced before setAdapter refreshes the view.
	 */
	public void showOrderMessages(){
		if(appointmentBean!=null){
			list.clear();
			if(appointmentBean.getCommon_message()!=null){
				list.addAll(appointmentBean.getCommon_message());
			}
			setAdapter();
		}
	}
	
	/**
	 * The symptom block is shown when either the description or the image text is non-empty;
	 * otherwise the placeholder is shown and both the text and the image row are hidden.
	 */
	public void showSymptomDes(Patient patient){
		if(patient!=null && patient.getSymptom()!=null &&
				(!TextUtils.isEmpty(patient.getSymptom().getDescriptions()) || !TextUtils.isEmpty(patient.getSymptom().getImg_hrefs()))){
			TextView tv_appointment=(TextView) layout_head.findViewById(R.id.tv_appointment);
			LinearLayout layout_appointment=(LinearLayout) layout_head.findViewById(R.id.layout_appointment);
			tv_appointment.setText(patient.getSymptom().getDescriptions());
			showImage(patient.getSymptom().getImg_hrefsList(), layout_appointment);
		}else{
			layout_head.findViewById(R.id.btv_no_apponitment).setVisibility(View.VISIBLE);
			layout_head.findViewById(R.id.layout_appointment).setVisibility(View.GONE);
			layout_head.findViewById(R.id.tv_appointment).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Old advice rows are removed first, so calling this again on each refresh does not stack
	 * duplicate rows.
	 */
	public void showDoctorAdvices(){
		layout_head.findViewById(R.id.layout_doctor_advices_info).setVisibility(View.VISIBLE);
		layout_doctor_advices.removeAllViews();
		// The "no advice" placeholder is only ever made visible here.
		if(appointmentBean.getAdvice_message().isEmpty()) {
			layout_head.findViewById(R.id.btv_no_doctor_advices).setVisibility(View.VISIBLE);
		} 
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		LinearLayout layout;
		LinearLayout layout_doctor_advice_imgs;
		TextView tv_doctor_advice;
		for(int i=0;i<appointmentBean.getAdvice_message().size();i++){
			layout = (LinearLayout) layoutInflater.inflate(R.layout.item_doctor_advice, null);
			layout_doctor_advice_imgs = (LinearLayout) layout.findViewById(R.id.layout_doctor_advice_imgs);
			tv_doctor_advice = (TextView) layout.findViewById(R.id.tv_doctor_advice);
			// In the first advice row the first child of the inflated item, its hint, is hidden.
			if(i==0) {
				layout.getChildAt(0).setVisibility(View.GONE);//隐藏提示
			}
			layout_doctor_advices.addView(layout);
			tv_doctor_advice.setText(appointmentBean.getAdvice_message().get(i).getContent());
			showImage(appointmentBean.getAdvice_message().get(i).getImg_hrefsList(), layout_doctor_advice_imgs);
		}
	}
	
	/**
	 * Binds URLs to the ImageView children of the given row by child index. Slots with a URL get
	 * the image, become visible and are resized to imgWidth square. Slots past the end of the list
	 * lose their bitmap and click handler, and an empty or null list hides the whole row.
	 */
	public void showImage(List<String> list,LinearLayout layout_images){
		if(list!=null&& !list.isEmpty()){
			layout_images.setVisibility(View.VISIBLE);
			for (int i = 0; i < layout_images.getChildCount(); i++) {
				if(layout_images.getChildAt(i) instanceof ImageView){
					ImageView imageView=(ImageView) layout_images.getChildAt(i);
					imageView.setTag(list);
					// The position tag is the child index, which ImageOnClick passes to
					// ImagesActivity as the selected entry.
					imageView.setTag(R.id.position, i);
					imageView.setOnClickListener(ImageOnClick);
					if(i<list.size()){
						ImageLoader.getInstance().displayImage(list.get(i), imageView, MyApplication.getOptions());
						imageView.setVisibility(View.VISIBLE);

						LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) imageView.getLayoutParams();
						layoutParams.width=imgWidth;
						layoutParams.height=imgWidth;
					}else{
						imageView.setImageBitmap(null);
						imageView.setOnClickListener(null);
					}
				}
			}
		}else{
			layout_images.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initListener() {
		ib_back.setOnClickListener(this);
		btn_replyMsg.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		btn_accept.setOnClickListener(this);
		img_callPhone.setOnClickListener(this);
		listView.setOnRefreshListener(this);
	}
	
	/**
	 * Greenrobot EventBus delivers posted AppointmentBean events to this method on the main
	 * thread; the posted bean replaces the current one and the screen is redrawn.
	 */
	public void onEventMainThread(AppointmentBean appointmentBean) {
		this.appointmentBean=appointmentBean;
		showInfo();
	}
	
	/**
	 * notifyDataSetChanged is used only when an adapter exists and the list view's adapter is an
	 * OrderMsgAdapter; otherwise a new OrderMsgAdapter wraps the shared list. An empty list shows
	 * NoMsgAdapter with an "empty list" message instead.
	 */
	public void setAdapter() {
		if (list != null&&!list.isEmpty()) {
			if(adapter!=null&&listView.getRefreshableView().getAdapter() instanceof OrderMsgAdapter) {
				adapter.notifyDataSetChanged();
			}else{
				adapter = new OrderMsgAdapter(list, this);
				listView.setAdapter(adapter);
			}
		}else{
			listView.setAdapter(new NoMsgAdapter(this, "订单列表为空！"));
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(appointmentBean!=null) {
			getOrderDetail(appointmentBean.getId());
		}else {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_replyMsg://回复
			// The reply screen receives the whole current appointmentBean; no result is awaited
			// for plain replies.
			intent=new Intent(OrderDetailActivity.this, ReplyMsgActivity.class);
			intent.putExtra("appointmentBean", appointmentBean);
			intent.putExtra("type", ReplyMsgActivity.REPLYMSG);
			startActivity(intent);
			break;
		case R.id.btn_refuse://拒绝,取消等
			if(!hasOrderItem()) break;
			// This branch checks the order-level status, not the item status. Status 12 goes
			// straight to the confirm dialog; any other status opens ReplyMsgActivity in REFUNDMSG
			// mode, and a RESULT_OK for request 2 continues in onActivityResult.
			if(appointmentBean.getStatus()==12) {//已预约状态，取消预约
				showIosAlertDialog(v.getId());
			}else {
				intent=new Intent(OrderDetailActivity.this, ReplyMsgActivity.class);
				intent.putExtra("appointmentBean", appointmentBean);
				intent.putExtra("type", ReplyMsgActivity.REFUNDMSG);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.btn_accept://接受,确认等
			// Accept always goes through the confirm dialog, which may itself redirect to
			// ReplyMsgActivity.
			if(!hasOrderItem()) break;
			showIosAlertDialog(v.getId());
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.img_callPhone:
			// The call prompt is built anew on each tap and names the user and number; ACTION_CALL
			// dials without a further prompt and needs the call-phone permission.
			if(orderUserBean!=null){
				final IOSAlertDialog iosDialog=new IOSAlertDialog(OrderDetailActivity.this).builder()
						.setPrompt_content_value("\n确定要拨打"+orderUserBean.getRealname()+"的手机\""+orderUserBean.getMobile()+"\"吗？")
						.setCancelable(false)
						.setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+orderUserBean.getMobile()));
								startActivity(intent);
							}
						}).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				iosDialog.show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Picks the confirm text from the first order item's status and which button was pressed. In
	 * status 12, accept for loginType "2" skips the dialog and opens ReplyMsgActivity in
	 * DOCTORADVICES mode, continuing in onActivityResult with request 3.
	 */
	public void showIosAlertDialog(final int id) {
		Intent intent;
		switch (appointmentBean.getOrder_item().get(0).getStatus()) {
		case 2://医生确认预约单
			dialogMsg=id==R.id.btn_refuse?getString(R.string.str_isRefuseOrder):getString(R.string.str_isConfirmOrder);
			break;
		case 8:
			dialogMsg=getString(R.string.str_isCancelOrder);
			break;
		case 12:
			if(id==R.id.btn_refuse){
				dialogMsg=getString(R.string.str_isCancelOrder);
			}else{
				if("2".equals(MyApplication.getInstance().loginType)){
					intent=new Intent(OrderDetailActivity.this, ReplyMsgActivity.class);
					intent.putExtra("appointmentBean", appointmentBean);
					intent.putExtra("type", ReplyMsgActivity.DOCTORADVICES);
					startActivityForResult(intent, 3);
					return;
				}else{
					dialogMsg=getString(R.string.str_isConfirmHaveBeanService);//已支付
				}
			}
			break;
		case 16:
			dialogMsg=getString(R.string.str_isApplyBackPay);//用户发起退款
			break;
		default:
			break;
		}
		// The positive listener is created only on the first call, so it reads the button id from
		// dialog.getData() instead of the captured parameter, which would keep the first id
		// forever.
		if(dialog==null){
			dialog = new IOSAlertDialog(this).builder()
					.setPrompt_content_value(dialogMsg)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = (Integer) dialog.getData();
							operationOrder(id);
						}
					}).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
		dialog.setPrompt_content_value(dialogMsg);
		dialog.setData(id);
		dialog.show();
	}

	/**
	 * Maps item status and button to a NetworkTask call: status 2 accept confirms and refuse
	 * cancels, status 8 cancels, status 12 refuse cancels and accept confirms completion, status
	 * 16 accept approves and refuse rejects the refund. All of these share responseCallback, which
	 * dismisses the dialog shown here.
	 */
	public void operationOrder(int btnId) {
		showDialog();
		switch (appointmentBean.getOrder_item().get(0).getStatus()) {
		case 2:// 预约更改为已预约
			if(R.id.btn_accept == btnId){
				NetworkTask.getInstance().doctorConfirmOrder(appointmentBean.getId(), responseCallback);
			}else{
				NetworkTask.getInstance().doctorCancelOrder(appointmentBean.getId(), responseCallback);
			}
			break;
		case 8:// 医生同意取消
			NetworkTask.getInstance().doctorCancelOrder(appointmentBean.getId(), responseCallback);
			break;
		case 12:// 医生取消或确认完成
			if(R.id.btn_refuse == btnId){
				NetworkTask.getInstance().doctorCancelOrder(appointmentBean.getId(), responseCallback);
			}else{
				NetworkTask.getInstance().doctorConfirmOrderFinish(appointmentBean.getId(), responseCallback);
			}
			break;
		case 16:// 接受退款/拒绝退款
			if(R.id.btn_accept == btnId){
				NetworkTask.getInstance().doctorAcceptBackPay(appointmentBean.getId(), responseCallback);
			}else{
				NetworkTask.getInstance().doctorRejectBackPay(appointmentBean.getId(), responseCallback);
			}
			break;
		default:
			// No request is sent for other statuses, so the loading dialog is dismissed here
			// because no onRequestFinish will come.
			disMissDialog();
			break;
		}
	}
	
	/**
	 * 标记该订单的消息为已读
	 */
	public void markReadMessage(){
		// Sent only when the order has unread messages. On success the integers 110 and 104 are
		// posted on EventBus for other subscribers; failures are only logged.
		if(appointmentBean.getMessagecount()>0){
			NetworkTask.getInstance().markReadMessage(appointmentBean.getId(), new ResponseCallback<Object>(new TypeToken<JsonBean>() {}.getType()) {
				@Override
				public void onSuccess(Object obj) {
					LogUtil.i("OrderDetail","markReadMessage Success");
					EventBus.getDefault().post(110);
					EventBus.getDefault().post(104);
				}
				@Override
				public void onRequestFail() {
					LogUtil.i("OrderDetail","markReadMessage RequestFail");
				}
				@Override
				public void onFail(String status, String msg) {
					LogUtil.i("OrderDetail","markReadMessage Fail "+status+" "+msg);
				}
			});
		}
	}
	
	/**
	 * Logs in again with the stored account and password, sending type 1 for loginType "2" and 2
	 * otherwise. On success it stores the new LoginBean and re-fetches using the "order_id" extra;
	 * on either failure it hides the dialog and asks the user to log in again.
	 */
	public void doLogin() {
		NetworkTask.getInstance().login("2".equals(MyApplication.getInstance().loginType)?1:2
				, SPUtil.getString(getApplicationContext(), "account"),"password",
				SPUtil.getString(getApplicationContext(), "pwd"),
				new ResponseBack<LoginBean>(new TypeToken<LoginBean>() {
				}.getType()) {
					@Override
					public void onSuccess(LoginBean obj) {
						MyApplication.getInstance().loginBean = obj;
						getOrderDetail(OrderDetailActivity.this.getIntent().getStringExtra("order_id"));
					}
					@Override
					public void onRequestFail() {
						disMissDialog();
						ToastUtils.showMessage("用户信息获取失败,请重新登录再试", getApplicationContext());
					}
					@Override
					public void onFail(String status, String msg) {
						disMissDialog();
						ToastUtils.showMessage("用户信息获取失败,请重新登录再试", getApplicationContext());
					}
		});
	}
	
	/**
	 * Fetches the order with the current access token. onRequestFinish ends both the
	 * pull-to-refresh animation and the loading dialog, so the first load and later refreshes
	 * share one cleanup path.
	 */
	public void getOrderDetail(String order_id) {
		NetworkTask.getInstance().getOrderDetail(MyApplication.getInstance().getAccessToken(),order_id,
						new ResponseCallback<AppointmentBean>(new TypeToken<JsonBean<AppointmentBean>>(){}.getType()) {
							@Override
							public void onRequestFinish() {
								super.onRequestFinish();
								listView.onRefreshComplete();
								disMissDialog();
							}
							@Override
							public void onSuccess(AppointmentBean obj) {
								// 当前订单信息
								appointmentBean = obj;
								showInfo();
							}
							@Override
							public void onRequestFail() {
								ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
							}
							@Override
							public void onFail(String status, String msg) {
								// The server message is shown when present; a null message falls
								// back to the generic load-failure text.
								ToastUtils.showMessage(msg==null?getString(R.string.str_loadDataFail):msg, getApplicationContext());
							}
						});
	}
	
	/**
	 * Shared callback for every order action, including the direct completion call in
	 * onActivityResult: it always dismisses the loading dialog when the request finishes.
	 */
	ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
	}.getType()) {
		
		@Override
		public void onRequestFinish() {
			super.onRequestFinish();
			disMissDialog();
		}
		
		@Override
		public void onSuccess(Object obj) {
			ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
			EventBus.getDefault().post(110);
			// On success the list screens are signalled with 110 and this screen closes, so it
			// never shows the order in its new state.
			finish();
		}
		@Override
		public void onRequestFail() {
			ToastUtils.showMessage(getString(R.string.str_doSomeThingFail), getApplicationContext());
		}
		@Override
		public void onFail(String status, String msg) {
			ToastUtils.showMessage(getString(R.string.str_doSomeThingFail), getApplicationContext());
		}
	};

	/**
	 * Only RESULT_OK continues an action. Request 2, refuse or refund reply, runs operationOrder
	 * as a refuse. Request 3, advice written, sends the completion call directly without showing
	 * the loading dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			if(requestCode==2) {
				operationOrder(R.id.btn_refuse);//拒绝接单，拒绝退款
			}else if(requestCode==3){
				NetworkTask.getInstance().doctorConfirmOrderFinish(appointmentBean.getId(), responseCallback);
			}
		}
	}

	private DisplayImageOptions imgOptions;

	/**
	 * Built lazily once and reused: the service placeholder image covers loading, empty URI and
	 * failure, with memory caching off and disk caching on.
	 */
	public DisplayImageOptions getServiceDesImgOption() {
		if(null == imgOptions) {
			imgOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.services_default_figure)
					.showImageForEmptyUri(R.drawable.services_default_figure)
					.showImageOnFail(R.drawable.services_default_figure)
					.considerExifParams(true).cacheInMemory(false)
					.cacheOnDisc(true).build();
		}
		return imgOptions;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If MyApplication.list holds no entries, AppStart is started as this screen is destroyed.
		if(MyApplication.list.size()<1){
			startActivity(new Intent(OrderDetailActivity.this, AppStart.class));
		}
		// Matches the register in onCreate so EventBus stops delivering AppointmentBean posts to
		// this destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
