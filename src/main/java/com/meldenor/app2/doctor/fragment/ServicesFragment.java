/*
 * Shows a doctor's services in a pull-to-refresh list, and how it loads them depends on the type
 * given to the constructor. The clinics type first finds the current bound clinic among the
 * invitations it shares with DocLeftFragment. The back-office type loads the services for the
 * given doctor and clinic_id, and the broker type loads nothing. Loaded rows go into list,
 * setAdapter indexes them by online state in map, and ServicesAdapter shows both. Tapping a row
 * either adds the service over the network and then opens the editor, or opens the editor
 * directly. EventBus events bring edited rows back, start refreshes and switch the red tip on the
 * clinic label, which this fragment also posts as 112 and 113.
 */
package com.meldenor.app2.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.slidingmenu.lib.SlidingMenu;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.AgreementActivity;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.adapter.ServicesAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocReceivedInvitationBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.RedTipTextView;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务地点 以及 门诊列表
 */
@SuppressLint("ValidFragment")
public class ServicesFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private ImageButton ib_back;
    private TextView tv_title;
    private RedTipTextView tv_clinicName;
    private PullToRefreshListView listView;
    /**
     * The rows shown; it is cleared, refilled or set in place but never reassigned, so the
     * instance given to ServicesAdapter stays the one updated here.
     */
    private List<ServiceBean> list = new ArrayList<ServiceBean>();
    private BaseAdapter adapter;
    private SlidingMenu slidingMenu;
    public static final int DOCTORSERVICE_CLINICS = 1; //医生的门诊列表
    public static final int BROKERSERVICE = 2;         //自由医生的地点列表
    public static final int DOCTORSERVICE_BACK = 3;    //医生后台的列表
    /**
     * Maps each online value to the index of its first row in list; setAdapter rebuilds it and it
     * is handed to ServicesAdapter with list.
     */
    private Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();
    /**
     * Index of the row last tapped, used by onEventMainThread(ServiceBean) when an edited copy's
     * id matches no row.
     */
    private int selectPosition;
    /**
     * Broker is the default, so the no-argument constructor gives a fragment that loads nothing.
     */
    private int type = BROKERSERVICE;
    private DoctorBean doctorBean;
    /**
     * Comes from the constructor, or from the current invitation's clinic once one is resolved; it
     * is sent with the list request and with added services.
     */
    private int clinic_id;
    /**
     * Shared with DocLeftFragment: getBindClinics fills its list and currentInvitationBean, and
     * getData reads them, so it must be set for the clinics type.
     */
    public DocLeftFragment leftFragment;
    private View footer_custom_service;
    /**
     * Set by event 100 and consumed in onResume, which delays a reload until the fragment is back
     * in front.
     */
    private boolean needRefresh = false;
    private Button btn_openClinic;

    public ServicesFragment() {
    }

    private ServicesFragment(int type) {
        this.type = type;
    }

    public ServicesFragment(int type, int clinic_id) {
        this(type);
        this.clinic_id = clinic_id;
    }

    public ServicesFragment(int type, int clinic_id, DoctorBean doctorBean) {
        this(type, clinic_id);
        this.doctorBean = doctorBean;
    }

    /**
     * This is the constructor the clinics type needs, since getData dereferences both leftFragment
     * and doctorBean for that type.
     */
    public ServicesFragment(int type, DoctorBean doctorBean, DocLeftFragment leftFragment) {
        this(type);
        this.doctorBean = doctorBean;
        this.leftFragment = leftFragment;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    /**
     * Built at most once, in getBindClinics, when no bound clinic is found.
     */
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_servces, container, false);
    }

    /**
     * Registered here and unregistered in onDestroy. The views are looked up before initView,
     * which uses them. The dialog shown here is dismissed by the request callbacks, or, when no
     * request is sent, by getData and getBindClinics.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        findViewById(getView());
        initView(getView());
        initListener();
        showDialog();
        getData();
    }

    @Override
    protected void findViewById(View view) {
        TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        ib_back = (ImageButton) view.findViewById(R.id.ib_back);
        tv_clinicName = (RedTipTextView) view.findViewById(R.id.tv_left);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void initView(View view) {
        // This placeholder label stays until a clinic is resolved and its name is written over it.
        tv_clinicName.setBackgroundResource(R.drawable.textview_border);
        tv_clinicName.setText("未绑定云诊所");
        // The type decides whether the back button or the clinic label shows; an unknown type only
        // sets the title and leaves visibility as the layout has it.
        if (type == DOCTORSERVICE_BACK) {
            ib_back.setVisibility(View.VISIBLE);
            tv_clinicName.setVisibility(View.GONE);
            tv_title.setText(R.string.str_doctorService);
        } else if (type == DOCTORSERVICE_CLINICS) {
            ib_back.setVisibility(View.GONE);
            tv_clinicName.setVisibility(View.VISIBLE);
            tv_title.setText(R.string.str_service_management);
            ((RelativeLayout.LayoutParams) tv_clinicName.getLayoutParams()).setMargins(10, 0, 0, 0);
        } else if (type == BROKERSERVICE) {
            ib_back.setVisibility(View.VISIBLE);
            tv_clinicName.setVisibility(View.GONE);
            tv_title.setText(R.string.str_clinic_service);
        } else {
            tv_title.setText(R.string.str_service);
        }
        // Runs on the still-empty list, so the empty text and the adapter exist before the first
        // response arrives.
        setAdapter();
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        ib_back.setOnClickListener(this);
        tv_clinicName.setOnClickListener(this);
    }

    public void setAdapter() {
        // Rebuilds the index: for online values 1,1,0,1 the map becomes {1=0, 0=2}, keeping the
        // first row of each value in the order first seen.
        map.clear();
        for (int i = 0; i < list.size(); i++) {
            ServiceBean bean = list.get(i);
            if (map.get(bean.getOnline()) == null) {
                if (bean.getOnline() == 1) {
                    map.put(bean.getOnline(), i);
                } else {
                    map.put(bean.getOnline(), i);
                }
            }
        }
        listView.setEmptyText(getString(R.string.str_serviceListEmpty));
        // The adapter is created once; later calls only notify it, relying on list and map being
        // refilled in place.
        if (adapter == null) {
            adapter = new ServicesAdapter(list, map, getActivity());
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        addFooter();
    }

    public void addFooter() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions are shifted by one, so position 1 is list index 0.
        int i = position - 1;
        // A tap past the last row adds a new service with id 0: with 3 rows, position 4 gives i =
        // 3.
        if (i < list.size()) {
            ServiceBean serviceBean = list.get(i);
            selectPosition = i;
            // When off_public is 1, the service is first added for this doctor and clinic, and
            // addDoctorService opens the editor on success.
            if (serviceBean.getOff_public() == 1) {
                addDoctorService(doctorBean != null ? doctorBean.getId() : 0, clinic_id, serviceBean.getService_id(), true);
            } else {
                Intent intent = new Intent(getActivity(), EditServiceActivity.class);
                intent.putExtra("doctorBean", doctorBean);
                intent.putExtra("serviceBean", serviceBean);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        } else {
            addDoctorService(doctorBean != null ? doctorBean.getId() : 0, clinic_id, 0, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                getActivity().finish();
                break;
            }
            case R.id.btn_openClinic: {
                Intent intentA = new Intent(getActivity(), AgreementActivity.class);
                intentA.putExtra("type", 1);
                intentA.putExtra("doctor", SPUtil.getInt(getActivity().getApplicationContext(), "doctor"));
                intentA.putExtra("manager", SPUtil.getInt(getActivity().getApplicationContext(), "manager"));
                intentA.putExtra("where", "OrderManagementFragment");
                if (!TextUtils.isEmpty(MyApplication.getInstance().doctorBean.getRealname())) {
                    intentA.putExtra("realname", MyApplication.getInstance().doctorBean.getRealname());
                }
                // Started through the activity with request code 100, so the activity's
                // onActivityResult receives the result, not this fragment's.
                getActivity().startActivityForResult(intentA, 100);
                break;
            }
            case R.id.tv_left: {
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                    // Event 104 tells other subscribers that the menu was toggled from here.
                    EventBus.getDefault().post(104);
                }
                break;
            }
        }
    }

    /**
     * Replaces the row of the edited copy sent back: the row with its id, or else the row last
     * opened from onItemClick (opening a public service reloads the list, which moves the rows).
     */
    public void onEventMainThread(ServiceBean serviceBean) {
        // The loop does not stop at the first match, so with duplicate ids the last matching row
        // is replaced.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == serviceBean.getId()) {
                selectPosition = i;
            }
        }
        list.set(selectPosition, serviceBean);
        setAdapter();
    }

    public void onEventMainThread(Integer code) {
        // Codes 103 and 106 put the list into its refreshing state as a pull-down would, 100
        // defers that until onResume, and 112/113 show or hide the red tip.
        switch (code) {
            case 103: {
                listView.setRefreshing();
                break;
            }
            case 106:
                listView.setRefreshing();
                break;
            case 100:
                needRefresh = true;
                break;
            case 112:
                // checkreFreshRedPoint posts these same codes, so this fragment also receives its
                // own posts.
                tv_clinicName.setVisibility2(RedTipTextView.RED_TIP_VISIBLE);
                break;
            case 113:
                tv_clinicName.setVisibility2(RedTipTextView.RED_TIP_GONE);
                break;
            case 115:
                // the button only exists once the empty view has been inflated
                if (btn_openClinic != null) {
                    btn_openClinic.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void onEventMainThread(List<DocReceivedInvitationBean> list) {
        // A null list is ignored; otherwise the red tip is set from the pushed invitations.
        if (list != null) {
            checkreFreshRedPoint(list);
        }
    }

    public void addDoctorService(int doctor_id, int clinic_id, int serviceId, boolean isOpenActivity) {
        // The dialog is dismissed in onRequestFinish, whichever way the request ends.
        showDialog();
        NetworkTask.getInstance().addDoctorService(doctor_id, clinic_id, serviceId,
                new ResponseCallback<ServiceBean>(
                        new TypeToken<JsonBean<ServiceBean>>() {
                        }.getType()) {

                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        disMissDialog();
                    }

                    @Override
                    public void onSuccess(ServiceBean serviceBean) {
                        ToastUtils.showMessage(getString(R.string.str_addSuccess),
                                getActivity().getApplicationContext());
                        // The reload brings in the newly added row while the editor opens on the
                        // service returned by the server.
                        listView.setRefreshing();
                        Intent intent = new Intent(getActivity(), EditServiceActivity.class);
                        intent.putExtra("doctorBean", doctorBean);
                        intent.putExtra("serviceBean", serviceBean);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }

                    @Override
                    public void onRequestFail() {
                        // getString and getActivity need an attached fragment, so messages are
                        // dropped once it is detached.
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtils
                                .showMessage(
                                        getString(R.string.str_addFail),
                                        getActivity().getApplicationContext());
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtils
                                .showMessage(
                                        TextUtils.isEmpty(msg) ? getString(R.string.str_addFail)
                                                : msg, getActivity().getApplicationContext());
                    }
                });
    }

    /**
     * Shows no dialog itself but dismisses one when the request ends, which pairs with the
     * showDialog in onActivityCreated on the first load.
     */
    public void getDoctorServiceList(int doctor_id, int clinic_id) {
        NetworkTask.getInstance().getDoctorServiceList(doctor_id, clinic_id, new ResponseCallback<List<ServiceBean>>(new TypeToken<JsonBean<List<ServiceBean>>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                disMissDialog();
                // Ends the pull-down that onRefresh started through getData.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(List<ServiceBean> obj) {
                Log.i("TG", obj.toString());
                // The response replaces the rows rather than appending, and setAdapter then
                // rebuilds the online index.
                list.clear();
                list.addAll(obj);
                setAdapter();
            }

            @Override
            public void onFail(String status, String msg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtils
                        .showMessage(
                                getString(R.string.str_loadDataFail),
                                getActivity().getApplicationContext());
            }

            @Override
            public void onRequestFail() {
                if (!isAdded()) {
                    return;
                }
                ToastUtils
                        .showMessage(
                                getString(R.string.str_loadDataFail),
                                getActivity().getApplicationContext());
            }
        });
    }

    public void getBindClinics() {
        // With net type 0 no request is sent; the dialog and the refresh are ended here instead of
        // in a callback.
        if (TUtils.getNetType(getActivity()) != 0) {
            NetworkTask.getInstance().getInvitationList(new ResponseCallback<List<DocReceivedInvitationBean>>(
                    new TypeToken<JsonBean<List<DocReceivedInvitationBean>>>() {
                    }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    // Ends the refresh only if one is running, since the first load comes from
                    // onActivityCreated and not from a pull-down.
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    disMissDialog();
                }

                @Override
                public void onSuccess(List<DocReceivedInvitationBean> obj) {
                    // The invitations are copied into DocLeftFragment's list so getData can skip
                    // this request next time.
                    leftFragment.list.clear();
                    leftFragment.list.addAll(obj);
                    // The previously chosen invitation is stored per doctor id, under a key built
                    // from that id.
                    DocReceivedInvitationBean currentInvitationBean = (DocReceivedInvitationBean) SPUtil.readObjectExt(getActivity(), "currentInvitationBean" + MyApplication.getInstance().doctorBean.getId());
                    // A saved invitation wins; otherwise a state-20 one is chosen. Saved id 7 with
                    // ids 3, 5 and 7, where 3 and 5 have state 20, gives 7; with no saved one, 3;
                    // with a saved id that is absent, 5.
                    for (DocReceivedInvitationBean invitationBean : obj) {
                        if (currentInvitationBean != null && currentInvitationBean.getId() == invitationBean.getId()) {
                            leftFragment.currentInvitationBean = invitationBean;
                            break;
                        } else if (invitationBean.getState() == 20) {
                            leftFragment.currentInvitationBean = invitationBean;
                            if (currentInvitationBean == null) {
                                break;
                            }
                        }
                    }
                    // currentInvitationBean is not cleared before the loop, so it keeps its
                    // earlier value when nothing matches.
                    if (leftFragment.currentInvitationBean == null) {
                        tv_clinicName.setText("< 未绑定云诊所");
                        // The empty view is built once and the open-clinic button is hidden when
                        // the stored manager flag is 1.
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
                            btn_openClinic = (Button) emptyView.findViewById(R.id.btn_openClinic);
                            btn_openClinic.setOnClickListener(ServicesFragment.this);
                            if (SPUtil.getInt(getActivity().getApplicationContext(), "manager", 0) == 1) {
                                btn_openClinic.setVisibility(View.GONE);
                            }
                        }
                        listView.setEmptyText(emptyView);
                    } else {
                        tv_clinicName.setText("< " + leftFragment.currentInvitationBean.getClinic().getName());
                        clinic_id = leftFragment.currentInvitationBean.getClinic().getId();
                        // The services are loaded only after a clinic is known, with the clinic's
                        // id stored for later adds.
                        getDoctorServiceList(doctorBean.getId(), leftFragment.currentInvitationBean.getClinic().getId());
                        listView.setEmptyText(getString(R.string.str_serviceListEmpty));
                    }
                }

                @Override
                public void onFail(String status, String msg) {
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
                }

                @Override
                public void onRequestFail() {
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", getActivity());
            disMissDialog();
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getData();
    }

    public void getData() {
        switch (type) {
            case BROKERSERVICE:
                // Nothing is loaded, so the dialog and a pull-down end here.
                disMissDialog();
                listView.onRefreshComplete();
                break;
            case DOCTORSERVICE_CLINICS:
                // The invitation request runs only when DocLeftFragment has no invitations or no
                // current one; otherwise its selection is reused.
                if (leftFragment.list.isEmpty() || leftFragment.currentInvitationBean == null) {
                    getBindClinics();
                } else {
                    tv_clinicName.setText("< " + leftFragment.currentInvitationBean.getClinic().getName());
                    clinic_id = leftFragment.currentInvitationBean.getClinic().getId();
                    getDoctorServiceList(doctorBean.getId(), leftFragment.currentInvitationBean.getClinic().getId());
                }
                break;
            default:
                // The back-office type and any unknown type load with the given clinic_id and
                // doctor id 0 when there is no doctor.
                getDoctorServiceList(doctorBean != null ? doctorBean.getId() : 0, clinic_id);
                break;
        }
    }

    /**
     * Holds the last invitations fetched by refreshRedPoint, which are checked for the red tip.
     */
    private List<DocReceivedInvitationBean> receivedInvitationBeans = new ArrayList<DocReceivedInvitationBean>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment becomes visible again, and only for the clinics type, is the red
        // tip refetched.
        if (!hidden) {
            if (type == DOCTORSERVICE_CLINICS) {
                refreshRedPoint();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset after starting the refresh, so event 100 causes a single reload.
        if (needRefresh) {
            listView.setRefreshing();
            needRefresh = false;
        }
        if (type == DOCTORSERVICE_CLINICS) {
            refreshRedPoint();
        }
    }

    /**
     * 刷新诊所列表的提醒红点
     */
    public void refreshRedPoint() {
        // Shows no dialog and touches no list, so it can run whenever the fragment is shown.
        NetworkTask.getInstance().getInvitationList(new ResponseCallback<List<DocReceivedInvitationBean>>(
                new TypeToken<JsonBean<List<DocReceivedInvitationBean>>>() {
                }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
            }

            @Override
            public void onSuccess(List<DocReceivedInvitationBean> obj) {
                receivedInvitationBeans.clear();
                receivedInvitationBeans.addAll(obj);
                checkreFreshRedPoint(receivedInvitationBeans);
            }

            @Override
            public void onFail(String status, String msg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
            }

            @Override
            public void onRequestFail() {
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
            }
        });
    }

    /**
     * Any invitation with state 0 or a positive order, message or waiting-service count turns the
     * tip on and stops the loop; counts of 0,0,0 on a state-20 invitation leave it off. An empty
     * list hides the tip.
     */
    public void checkreFreshRedPoint(List<DocReceivedInvitationBean> list) {
        for (DocReceivedInvitationBean bean : list) {
            if (bean.getState() == 0 || bean.getOrdercount() > 0 || bean.getMessagecount() > 0 || bean.getWaitservicecount() > 0) {
                tv_clinicName.setVisibility2(RedTipTextView.RED_TIP_VISIBLE);
                EventBus.getDefault().post(112);
                LogUtil.i("wasd", "有未处理的诊所、新订单、新消息");
                return;
            }
        }
        EventBus.getDefault().post(113);
        tv_clinicName.setVisibility2(RedTipTextView.RED_TIP_GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onActivityCreated so no events reach the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
