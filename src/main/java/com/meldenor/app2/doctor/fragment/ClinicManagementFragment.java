/*
 * Shows one clinic's profile header (avatar, name, address, projects, description and review
 * state) above a pull-to-refresh list that a radio group switches between the clinic's doctors and
 * its services. onActivityCreated finds the views, builds the header and footer, wires listeners
 * and calls getClinicInfo(true). That call stores the clinic in a field and app-wide, renders the
 * header, then loads both lists. A pull-down reloads the clinic and then only the list on screen.
 * Which list is active is never stored: it is read from whichever adapter the ListView currently
 * holds. EventBus events trigger refreshes and toggle the red tip on the left label.
 */
package com.meldenor.app2.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.activity.ui.clinic.ClinicAddDocActivity;
import com.meldenor.app2.activity.ui.clinic.ClinicManageActivity;
import com.meldenor.app2.activity.ui.clinic.DoctorDetailActivity;
import com.meldenor.app2.activity.ui.clinic.DoctorManagementActivity;
import com.meldenor.app2.adapter.ClinicServiceAdapter;
import com.meldenor.app2.adapter.DcotorsAdapter;
import com.meldenor.app2.events.ClinicServiceEvent;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.BorderTextView;
import com.meldenor.app2.widget.RedTipTextView;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself in initListener as the handler for clicks, item clicks, pull refreshes and
 * radio changes. It receives EventBus events through its three onEventMainThread overloads.
 */
public class ClinicManagementFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, RadioGroup.OnCheckedChangeListener {
	private PullToRefreshListView listview;
	private TextView tv_add, tv_title;
	private ImageView img_clinic;
	private RedTipTextView tv_left;
	private SlidingMenu slidingMenu;
	private RadioGroup rg_doc_service;
	private RadioButton rb_doc, rb_service;
	private TextView tv_projects, tv_address, tv_clinicName, tv_clinicDes;
	private BorderTextView borderTextView, tv_info_noDoc, tv_info_noExamine, btv_state;
	private RelativeLayout rl_clinicInfo, layout_clinicInfo, layout_info;
	private View line;
	/**
	 * Format with two arguments, a label and a value, each wrapped in its own font color. For
	 * example, ("诊所地址：", "X") yields the label span followed by an X span, and showInfo passes the
	 * result through Html.fromHtml.
	 */
	private String strHtml = "<font color='#89C997'>%1$s</font><font color='#999999'>%2$s</font>";
	private DcotorsAdapter adapter;
	private ClinicBean clinicBean;
	/**
	 * Shared by the onClick branches; onItemClick and addClinicService use their own local intents
	 * instead.
	 */
	Intent intent;
	/**
	 * Backing lists for the two adapters. They are cleared and refilled in place, never replaced,
	 * so each adapter keeps seeing the same list object.
	 */
	private List<DoctorBean> list = new ArrayList<>();
	private List<ServiceBean> serviceList = new ArrayList<>();
	private ClinicServiceAdapter clinicServiceAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_mydoctoers, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// EventBus refuses a second registration of the same subscriber, so registration is
		// checked first; onDestroy undoes it.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		// The order matters: initView and initListener use the views found here. The dialog shown
		// next is dismissed in getClinicInfo's onRequestFinish.
		findViewById(getView());
		initView(getView());
		initListener();
		showDialog();
		getClinicInfo(true);
	}

	@Override
	protected void findViewById(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		listview = (PullToRefreshListView) view.findViewById(R.id.listView);
		tv_left = (RedTipTextView) view.findViewById(R.id.tv_left);
		tv_add = (TextView) view.findViewById(R.id.tv_right);

		// Inflated without a parent; initView attaches it to the list as a header view.
		rl_clinicInfo = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_clinicagerment_head, null);

		rg_doc_service = (RadioGroup) rl_clinicInfo.findViewById(R.id.rg_doc_service);
		rb_doc = (RadioButton) rl_clinicInfo.findViewById(R.id.rb_clinic_manager_doc);
		rb_service = (RadioButton) rl_clinicInfo.findViewById(R.id.rb_clinic_manager_service);

		layout_clinicInfo = (RelativeLayout) rl_clinicInfo.findViewById(R.id.layout_clinicInfo);
		tv_clinicName = (TextView) rl_clinicInfo.findViewById(R.id.tv_clinicName);
		img_clinic = (ImageView) rl_clinicInfo.findViewById(R.id.img_clinic);
		tv_clinicDes = (TextView) rl_clinicInfo.findViewById(R.id.tv_clinicDes);
		tv_address = (TextView) rl_clinicInfo.findViewById(R.id.tv_address);
		tv_projects = (TextView) rl_clinicInfo.findViewById(R.id.tv_projects);
		btv_state = (BorderTextView) rl_clinicInfo.findViewById(R.id.btn_AdminRZ);
		tv_info_noExamine = (BorderTextView) rl_clinicInfo.findViewById(R.id.tv_info_noExamine);
		tv_info_noDoc = (BorderTextView) rl_clinicInfo.findViewById(R.id.tv_info_noDoc);
		line = rl_clinicInfo.findViewById(R.id.view_line);


		////////////////////////////////////////////////////////////// listview footer//////////////////////////////////////////////////////////
		layout_info = new RelativeLayout(getActivity());
		layout_info.setBackgroundColor(getResources().getColor(R.color.main_color_bg));
		View view_line = new View(getActivity());
		borderTextView = new BorderTextView(getActivity());
		layout_info.addView(view_line);
		layout_info.addView(borderTextView);
		layout_info.setPadding(0, 0, 0, 20);

		//bottom line
		view_line.setBackgroundColor(getResources().getColor(R.color.back_line_color));
		// Non-null only because RelativeLayout.addView above gave the child default layout params,
		// so these lines must stay after the addView calls. The line is 1 pixel high and spans the
		// width.
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) view_line.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = 1;


		///////////////////////////////////////////////////border///////////////////////////////////////
		borderTextView.setPadding(10, 10, 10, 10);
		// Same reliance on addView having set params; the notice gets 20 px margins on every side.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) borderTextView.getLayoutParams();
		params.setMargins(20, 20, 20, 20);
		borderTextView.setBorderWidth(4);
		borderTextView.setBorderColor(getResources().getColor(R.color.orange));

	}

	@Override
	protected void initView(View view) {
		tv_add.setText(R.string.str_addDoctor);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setBackgroundResource(R.drawable.textview_border);
		// Reads the app-wide clinic, which must already be set when this fragment starts. With an
		// empty name the label keeps its layout text; otherwise it shows "< " plus the name.
		if (!StringUtils.isEmpty(MyApplication.getInstance().clinicBean.getName())) tv_left.setText("< " + MyApplication.getInstance().clinicBean.getName());
		tv_title.setText(R.string.str_myYunClinic);
		TextView tv_myDoctor = new TextView(getActivity());
		tv_myDoctor.setText(R.string.str_clinicDoctors);
		tv_myDoctor.setBackgroundResource(R.drawable.layout_frame_grayborder);
		tv_myDoctor.setTextSize(17);
		tv_myDoctor.setTextColor(getResources().getColor(R.color.green));
		tv_myDoctor.setGravity(Gravity.LEFT);
		tv_myDoctor.setPadding(10, 20, 10, 20);
		// The header is added before any adapter is set, and it shifts item positions; onItemClick
		// subtracts the header count to compensate.
		listview.getRefreshableView().addHeaderView(rl_clinicInfo);
	}

	/**
	 * Must be called before tv_left can be clicked, because onClick toggles this menu.
	 */
	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	/**
	 * Does nothing until clinicBean has been loaded. The address parts are joined with no
	 * separator: province "A", city "B", an empty district and address "C" give "ABC". If every
	 * part is empty, the not-set string is shown.
	 */
	public void showInfo() {
		if (clinicBean != null) {
			ImageLoader.getInstance().displayImage(clinicBean.getAvatar(), img_clinic, MyApplication.getOptions());
			tv_clinicName.setText(clinicBean.getName());
			StringBuffer address = new StringBuffer();
			if (!TextUtils.isEmpty(clinicBean.getProvince())) address.append(clinicBean.getProvince());
			if (!TextUtils.isEmpty(clinicBean.getCity())) address.append(clinicBean.getCity());
			if (!TextUtils.isEmpty(clinicBean.getDistrict())) address.append(clinicBean.getDistrict());
			if (!TextUtils.isEmpty(clinicBean.getAddress())) address.append(clinicBean.getAddress());
			if (TextUtils.isEmpty(address.toString())) address.append(getString(R.string.str_notSet));
			tv_address.setText(Html.fromHtml(String.format(strHtml, "诊所地址：", address)));
			StringBuffer sb = new StringBuffer();
			if (clinicBean.getProjects() != null) {
				// Project names are joined with "、": X, Y, Z give "X、Y、Z". Whether to add a
				// separator depends on whether the buffer is still empty, so an empty first name
				// means the next name is added without one.
				for (int i = 0; i < clinicBean.getProjects().size(); i++) {
					if (TextUtils.isEmpty(sb.toString())) sb.append(clinicBean.getProjects().get(i).getName());
					else sb.append("、" + clinicBean.getProjects().get(i).getName());
				}
			}

			tv_projects.setText(Html.fromHtml(String.format(strHtml, "诊疗项目：", TextUtils.isEmpty(sb.toString()) ? getString(R.string.str_notSet) : sb.toString())));
			tv_clinicDes.setText(Html.fromHtml(String.format(strHtml, "诊所介绍：", TextUtils.isEmpty(clinicBean.getDescriptions()) ? getString(R.string.str_notSet) : clinicBean.getDescriptions())));
			setStateText(clinicBean.getPublish(), btv_state);
		}
	}

	/**
	 * Maps a publish code to a label and border color. Any code other than 0, 5, 10, 15, 18 or 20
	 * leaves the view's text and border as they were.
	 */
	public void setStateText(int publish, BorderTextView tv) {
		switch (publish) {
		case 0: // 未提交审核
			tv.setText(getString(R.string.str_noexamine));
			tv.setBorderColor(getResources().getColor(R.color.oldlace));
			break;

		case 5:// 审核中
			tv.setText(getString(R.string.str_audit));
			tv.setBorderColor(getResources().getColor(R.color.orange));
			break;

		case 10:// 审核失败
			tv.setText(getString(R.string.str_examine_fail));
			tv.setBorderColor(getResources().getColor(R.color.oldlace));
			break;
		case 15:// 审核通过
			tv.setText(getString(R.string.str_examine_success));
			tv.setBorderColor(getResources().getColor(R.color.main_color));
			break;
		case 18:
			tv.setText(getString(R.string.str_apply_update));
			tv.setBorderColor(getResources().getColor(R.color.orange));
			break;
		case 20:
			tv.setText(getString(R.string.str_apply_updating));
			tv.setBorderColor(getResources().getColor(R.color.orange));
			break;
		default:
			break;
		}
	}

	@Override
	protected void initListener() {
		tv_add.setOnClickListener(this);
		listview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		layout_clinicInfo.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		rg_doc_service.setOnCheckedChangeListener(this);
	}

	/**
	 * Creates the doctor adapter on first use. After that it only notifies the adapter if it is
	 * the one on screen, or sets it back if the service adapter is currently shown. The comparison
	 * goes through getAdapter because the ListView wraps adapters once headers exist.
	 */
	public void setAdapter() {
		if (adapter == null) {
			adapter = new DcotorsAdapter(list, getActivity());
			listview.setAdapter(adapter);
		} else {
			if (adapter == getAdapter(listview.getRefreshableView())) {
				adapter.notifyDataSetChanged();
			} else listview.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_clinicInfo:
			UmengUtil.count(getActivity(), "21");
			intent = new Intent(getActivity(), ClinicManageActivity.class);
			// Joins the doctors' real names with "、" for the next screen: "A" and "B" give "A、B",
			// and an empty list gives "".
			StringBuffer sb = new StringBuffer();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (TextUtils.isEmpty(sb.toString())) sb.append(list.get(i).getRealname());
					else {
						sb.append("、");
						sb.append(list.get(i).getRealname());
					}
				}
			}

			intent.putExtra("str", sb.toString());
			startActivity(intent);
			break;

		case R.id.tv_left:
			slidingMenu.toggle();
			UmengUtil.count(getActivity(), "19");
			// This fragment's own Integer handler ignores 104, so only other subscribers react to
			// this post.
			EventBus.getDefault().post(104);
			break;

		case R.id.tv_right:
			intent = new Intent(getActivity(), ClinicAddDocActivity.class);
			UmengUtil.count(getActivity(), "20");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Codes 105, 109 and 103 start a list refresh and re-read the label from the app-wide clinic,
	 * which may have been renamed. Codes 112 and 113 show or hide the red tip. Every other code is
	 * ignored.
	 */
	public void onEventMainThread(Integer code) {
		if (105 == code || code == 109 || code == 103) {
			listview.setRefreshing();
			if (!StringUtils.isEmpty(MyApplication.getInstance().clinicBean.getName())) tv_left.setText("< " + MyApplication.getInstance().clinicBean.getName());
		} else if (112 == code) {
			tv_left.setVisibility2(RedTipTextView.RED_TIP_VISIBLE);
		} else if (113 == code) {
			tv_left.setVisibility2(RedTipTextView.RED_TIP_GONE);
		}
	}

	public void onEventMainThread(ClinicServiceEvent clinicServiceEvent) {
		// Only operation 1 refreshes the list; every other operation is ignored.
		switch (clinicServiceEvent.getOperation()) {
		case 1:
			listview.setRefreshing();
			break;

		default:
			break;
		}
	}

	/**
	 * Any posted DoctorBean triggers a refresh; its contents are not used.
	 */
	public void onEventMainThread(DoctorBean doctorBean) {
		listview.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Passes false so that, on success, only the list on screen is reloaded through
		// refreshList.
		getClinicInfo(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loads nothing further; this only ends the pull-up state.
		listview.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to a data index. With one header, position 3 gives index 2,
		// and a tap on the header gives -1.
		int i = position - listview.getRefreshableView().getHeaderViewsCount();
		// The adapter on screen decides which list the index refers to. The bounds checks drop
		// header and footer taps: with two doctors and one header, the footer sits at position 3,
		// giving index 2, which fails i < 2.
		if (adapter == getAdapter(listview.getRefreshableView())) {
			UmengUtil.count(getActivity(), "22");
			if ((i >= 0) && (i < list.size())) {
				// Doctors in state 20 open the detail screen together with the clinic; doctors in
				// any other state open the management screen.
				if (20 == list.get(i).getState()) {
					Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
					intent.putExtra("doctorBean", list.get(i));
					intent.putExtra("clinicBean", clinicBean);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), DoctorManagementActivity.class);
					intent.putExtra("doctorBean", list.get(i));
					startActivity(intent);
				}
			}
		} else if ((i >= 0) && (i < serviceList.size())) {
			final ServiceBean serviceBean = serviceList.get(i);
			// A service with off_public 1 is first added to the clinic, and its editor opens only
			// from that request's success callback. shownClinic supplies an id even before this
			// fragment has loaded its own clinic.
			if (serviceBean.getOff_public() == 1) addClinicService(shownClinic().getId(), serviceBean, i);
			else {
				Intent intent = new Intent(getActivity(), EditServiceActivity.class);
				intent.putExtra("service_type", 1);
				intent.putExtra("serviceBean", serviceBean);
				intent.putExtra("clinicBean", clinicBean);
				startActivity(intent);
			}

		}

	}

	/**
	 * Does nothing for a null service. The progress dialog is stopped on every outcome below.
	 */
	public void addClinicService(int clinic_id, ServiceBean serviceBean, final int position) {
		if (serviceBean != null) {
			ToastUtils.startProgressDialog(getActivity(), "正在添加服务...");
			NetworkTask.getInstance().addClinicService(clinic_id, serviceBean.getService_id(), new ResponseCallback<ServiceBean>(new TypeToken<JsonBean<ServiceBean>>() {
			}.getType()) {

				@Override
				public void onSuccess(ServiceBean bean) {
					ToastUtils.stopProgressDialog();
					// Replaces the tapped entry with the server's returned bean, so both the list
					// and the editor use the updated service. position must still be a valid index
					// in serviceList.
					serviceList.set(position, bean);
					if (clinicServiceAdapter != null) clinicServiceAdapter.notifyDataSetChanged();
					Intent intent = new Intent(getActivity(), EditServiceActivity.class);
					intent.putExtra("service_type", 1);
					intent.putExtra("serviceBean", bean);
					intent.putExtra("clinicBean", clinicBean);
					startActivity(intent);
				}

				@Override
				public void onFail(String status, String msg) {
					ToastUtils.stopProgressDialog();
					ToastUtils.showMessage(StringUtils.isEmpty(msg) ? "添加服务失败" : msg, getActivity().getApplicationContext());
				}

				@Override
				public void onRequestFail() {
					ToastUtils.stopProgressDialog();
					ToastUtils.showMessage("添加服务失败", getActivity().getApplicationContext());
				}

			});
		}

	}

	/** 获取云诊所信息，显示诊所信息页面 */
	public void getClinicInfo(final boolean loadAll) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both the app-wide login and clinic must be set; the clinic id is sent as a string.
		params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
		params.put("clinic_id", MyApplication.getInstance().clinicBean.getId() + "");
		NetworkTask.getInstance().getClinicInfo(params, new ResponseCallback<ClinicBean>(new TypeToken<JsonBean<ClinicBean>>() {
		}.getType()) {

			@Override
			public void onRequestFinish() {
				// Dismisses the dialog that onActivityCreated opened before the first request.
				super.onRequestFinish();
				disMissDialog();
			}

			@Override
			public void onSuccess(ClinicBean obj) {
				clinicBean = obj;
				// Stored app-wide as well, because getDoctors and getClinicServces read the clinic
				// id from there.
				MyApplication.getInstance().clinicBean = obj;
				showInfo();
				// On first load both lists are fetched. Services are fetched with isSetAdapter
				// false, so only their count label updates and the doctor list stays on screen.
				// Refreshes reload just the visible list.
				if (loadAll) {
					getDoctors();
					getClinicServces(false,false);
				} else refreshList();
			}

			@Override
			public void onFail(String status, String msg) {
				// No list request follows a failure, so the refresh state has to be ended here.
				ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity().getApplicationContext());
				listview.onRefreshComplete();
			}

			@Override
			public void onRequestFail() {
				ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity().getApplicationContext());
				listview.onRefreshComplete();
			}

		});
	}

	/** The clinic this fragment loaded itself; until its own getClinicInfo returns, the app-wide one. */
	private ClinicBean shownClinic() {
		return clinicBean != null ? clinicBean : MyApplication.getInstance().clinicBean;
	}

	public void getDoctors() {
		if (MyApplication.getInstance().clinicBean != null) {
			NetworkTask.getInstance().getClinicDoctorList(MyApplication.getInstance().clinicBean.getId(), new ResponseCallback<List<DoctorBean>>(new TypeToken<JsonBean<List<DoctorBean>>>() {
			}.getType()) {

				@Override
				public void onRequestFinish() {
					super.onRequestFinish();
					// Ends the pull-to-refresh state when the request finishes, as the doctor list
					// reload is the last step of a pull-down.
					listview.onRefreshComplete();
				}

				@Override
				public void onSuccess(List<DoctorBean> obj) {
					// Refilled in place so the existing adapter sees the new data; three doctors
					// give the label "医生（3）".
					list.clear();
					list.addAll(obj);
					rb_doc.setText("医生（" + list.size() + "）");
					setAdapter();
					// Publish codes 15 and 20 count as approved here, the same rule used for each
					// doctor below.
					// With no clinic known yet the notice is left as it is.
					ClinicBean shownClinic = shownClinic();
					if (shownClinic != null && (shownClinic.getPublish() == 15 || shownClinic.getPublish() == 20)) tv_info_noExamine.setVisibility(View.GONE);
					else if (shownClinic != null) {
						tv_info_noExamine.setText("您的云诊所还没有审核通过，云诊所将无法对外显示，请尽快提交审核资料并添加医生、协助医生提交审核资料。");
						tv_info_noExamine.setVisibility(View.VISIBLE);
					}

					// With no doctors the footer is detached. Removing a footer that is not
					// attached just returns false.
					if (list.isEmpty()) {
						tv_info_noDoc.setText("您的云诊所还没有审核通过的医生，云诊所将无法对外显示，请尽快添加医生并协助医生提交审核资料。");
						tv_info_noDoc.setVisibility(View.VISIBLE);
						listview.getRefreshableView().removeFooterView(layout_info);
					} else {
						tv_info_noDoc.setVisibility(View.GONE);
						borderTextView.setVisibility(View.GONE);
						// Mixed approval states show the first notice, and all-unapproved shows
						// the second. When every doctor has code 15 or 20, the notice stays hidden
						// from the line above. For example, codes [15, 5] set both flags, giving
						// the mixed notice.
						boolean haveExamineSuc = false;
						boolean haveNoExamineSuc = false;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getPublish() == 15 || list.get(i).getPublish() == 20) haveExamineSuc = true;
							else haveNoExamineSuc = true;
						}

						if (haveExamineSuc && haveNoExamineSuc) {
							borderTextView.setText("您的云诊所有尚未审核通过的医生，未审核通过的医生将无法对外显示，请尽快协助这些医生提交审核资料。");
							borderTextView.setVisibility(View.VISIBLE);
						} else if (haveNoExamineSuc) {
							borderTextView.setText("您的云诊所还没有审核通过的医生，云诊所将无法对外显示，请尽快添加医生并协助医生提交审核资料。");
							borderTextView.setVisibility(View.VISIBLE);
						}
						// The footer is added only while the list reports at most one footer, so
						// repeated loads do not stack it: with a count of 1 it is added, giving 2,
						// and the next load sees 2 and skips.
						if (listview.getRefreshableView().getFooterViewsCount() <= 1) listview.getRefreshableView().addFooterView(layout_info);
					}

				}

				@Override
				public void onFail(String status, String msg) {
					ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getActivity().getApplicationContext());

				}

				@Override
				public void onRequestFail() {
					ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity().getApplicationContext());

				}

			});
		}
	}

	/**
	 * Mirrors setAdapter for the service list: create it once, then notify it if shown or put it
	 * back on screen.
	 */
	public void setClinicServiceAdapter() {
		if (clinicServiceAdapter == null) {
			clinicServiceAdapter = new ClinicServiceAdapter(getActivity(), serviceList);
			listview.setAdapter(clinicServiceAdapter);
		} else {
			if (clinicServiceAdapter == getAdapter(listview.getRefreshableView())) clinicServiceAdapter.notifyDataSetChanged();
			else listview.setAdapter(clinicServiceAdapter);
		}
	}

	/** 获取诊所服务列表 */
	public void getClinicServces(final boolean isShowDialog,final boolean isSetAdapter) {
		if (MyApplication.getInstance().clinicBean != null) {
			if (isShowDialog) ToastUtils.startProgressDialog(getActivity(), getString(R.string.str_loading));
			NetworkTask.getInstance().getClinicServiceList(MyApplication.getInstance().clinicBean.getId(), new ResponseCallback<List<ServiceBean>>(new TypeToken<JsonBean<List<ServiceBean>>>() {
			}.getType()) {

				@Override
				public void onRequestFinish() {
					super.onRequestFinish();
					if (isShowDialog) ToastUtils.stopProgressDialog();
					else listview.onRefreshComplete();
				}

				@Override
				public void onSuccess(List<ServiceBean> obj) {
					serviceList.clear();
					serviceList.addAll(obj);
					// Refilled in place for the same reason as the doctor list; the label shows
					// the count, for example "服务（4）".
					rb_service.setText("服务（" + serviceList.size() + "）");
					 if (isSetAdapter)  setClinicServiceAdapter();

				}

				@Override
				public void onFail(String status, String msg) {
					ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity().getApplicationContext());
				}

				@Override
				public void onRequestFail() {
					ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity().getApplicationContext());
				}

			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted on every resume; this fragment's own Integer handler does not act on 104.
		EventBus.getDefault().post(104);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_clinic_manager_doc:
			layout_info.addView(borderTextView);
			rb_doc.setTextColor(getResources().getColor(R.color.white));
			rb_doc.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
			rb_service.setTextColor(getResources().getColor(R.color.gray_text));
			rb_service.setBackgroundResource(R.drawable.layout_frame_grayborder);
			if (list.isEmpty()) getDoctors();
			else setAdapter();
			break;

		case R.id.rb_clinic_manager_service:
			layout_info.removeView(borderTextView);
			rb_service.setTextColor(getResources().getColor(R.color.white));
			rb_service.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
			rb_doc.setTextColor(getResources().getColor(R.color.gray_text));
			rb_doc.setBackgroundResource(R.drawable.layout_frame_grayborder);
			if (serviceList.isEmpty()) getClinicServces(true,true);
			else setClinicServiceAdapter();
			break;

		default:
			break;
		}

	}

	public void refreshList() {
		// Doctors count as the active list while no doctor adapter exists or while it is on
		// screen. Otherwise the service list is on screen and is reloaded into its adapter.
		if (adapter == null || adapter == getAdapter(listview.getRefreshableView())) getDoctors();
		else {
			getClinicServces(false,true);
		}
	}

	public Adapter getAdapter(ListView listView) {
		// Once headers or footers exist, the ListView holds a HeaderViewListAdapter, so the
		// wrapped adapter is returned for the identity checks. With no adapter set, this returns
		// null.
		return listView.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter() : listView.getAdapter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated, so events stop only when the fragment
		// itself is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
