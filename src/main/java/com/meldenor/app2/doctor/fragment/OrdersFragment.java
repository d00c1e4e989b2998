/*
 * Shows a paged, pull-to-refresh list of orders filtered by a state value, and opens a chat or
 * detail screen when a row is tapped. onActivityCreated wires up the views, registers on the
 * EventBus and loads page 1. Pull-down reloads page 1 and pull-up appends the next page, both
 * through getOrderList, whose callback fills the shared orderBeans list and refreshes the adapter.
 * The request sent depends on the login type and on filter fields of the parent fragment. Integer
 * events trigger refreshes, and an OrderBean event replaces the last tapped row.
 */
package com.meldenor.app2.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ChatActivity;
import com.meldenor.app2.activity.ui.CommonlyusedOrderDetailActivity;
import com.meldenor.app2.activity.ui.OrderAudioDetailActivity;
import com.meldenor.app2.activity.ui.OrderDetailActivity;
import com.meldenor.app2.adapter.OrdersAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.PagingJsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidFragment suppression covers the two-argument constructor: a fragment the system
 * recreates goes through the empty constructor, so it has state 0 and a null orderFragment, and
 * getOrderList then sends no request.
 */
@SuppressLint({"ValidFragment","HandlerLeak"})
public class OrdersFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
    private View mView;
    private PullToRefreshListView listview;
    private OrdersAdapter adapter;
    // getOrderList casts this to ClinicOrderFragment when loginType is "1" and to
    // DoctorOrderFragment otherwise, so passing any other parent type throws ClassCastException.
    private BaseFragment orderFragment;
    // Sent as the state filter in both requests and passed to OrderAudioDetailActivity; values 3
    // and 4 enable the chat branch in onItemClick.
    private int state;
    // The adapter is built on this same list instance, so the list is only changed in place
    // (clear, addAll, set) and never reassigned.
    private List<OrderBean> orderBeans = new ArrayList<>();
    private int pageSize = 5;
    // Starts at 1. A pull-up increments it before the request and a failure decrements it again,
    // so a failed pull-up from page 2 leaves it at 2 and the next pull-up retries page 3.
    private int pageIndex = 1;
    private Intent intent;
    // Stays -1 until a row is tapped; afterwards it holds the list index with header views
    // removed, which the OrderBean event uses.
    private int lastSelectOrderPosition = -1;

    public OrdersFragment() {
    }

    public OrdersFragment(int state, BaseFragment orderFragment) {
        this.orderFragment = orderFragment;
        this.state = state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls; a reused view is first detached
        // from its old parent because a view can have only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_common_listview, container, false);
        } else {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeAllViews();
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        findViewById(getView());
        initView(getView());
        initListener();
        // The dialog is dismissed in onRequestFinish or in the branches of getOrderList that send
        // no request.
        showDialog();
        getOrderList(1);
    }

    @Override
    protected void findViewById(View mInflaterView) {
        listview = (PullToRefreshListView) mInflaterView.findViewById(R.id.listview);
    }

    @Override
    protected void initView(View mInflaterView) {
        // BOTH enables pull-down (page 1) and pull-up (next page).
        listview.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * 填充适配器
     */
    public void setAdapter() {
        // The first call creates the adapter and sets the empty-list text; later calls only notify
        // it, because it already reads orderBeans directly.
        if (adapter == null) {
            listview.setEmptyText("您目前没有任何订单!");
            adapter = new OrdersAdapter(getActivity(), orderBeans);
            listview.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    // 106、110 带加载框刷新，107 直接刷新
    public void onEventMainThread(Integer type) {
        // listview.setRefreshing() fires onPullDownToRefresh, so each of these codes reloads page
        // 1.
        if (106 == type || 110 == type) {
            showDialog();
            listview.setRefreshing();
        } else if (107 == type)
            listview.setRefreshing();
    }
    public void onEventMainThread(OrderBean orderBean) {
        // The bounds check matters because a reload may have shortened the list since the tap.
        if(lastSelectOrderPosition!=-1 && lastSelectOrderPosition < orderBeans.size()){
            // Matching by id means a reloaded list in which another order now sits at that index
            // is left unchanged.
            if(orderBeans.get(lastSelectOrderPosition).getId().equals(orderBean.getId())){
                orderBeans.set(lastSelectOrderPosition,orderBean);
                setAdapter();
            }
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getOrderList(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getOrderList(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions include header views; with one header, a click at position 3 maps to
        // orderBeans index 2.
        position = position - listview.getRefreshableView().getHeaderViewsCount();
        lastSelectOrderPosition = position;
        // An order with no items opens nothing, and every branch below reads item 0.
        if (orderBeans.get(position).getOrder_item().isEmpty()) return;
        // The chat branch needs loginType "2", state 3 or 4, and a first item of type 2.
        if ("2".equals(MyApplication.getInstance().loginType) && (state == 3 || state == 4)&&orderBeans.get(position).getOrder_item().get(0).getType()==2) {
            if(StringUtils.isEmpty(orderBeans.get(position).getUser().getEasemobusername())){
                ToastUtils.showMessage("没有单聊号",getActivity());
            }else{
                intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chatType", 4);
                intent.putExtra("userId", orderBeans.get(position).getUser().getEasemobusername());
                intent.putExtra("strTitle", orderBeans.get(position).getUser().getRealname());
                intent.putExtra("orderBean", orderBeans.get(position));
                intent.putExtra("avatar", MyApplication.getInstance().doctorBean.getAvatar());
                intent.putExtra("realname", MyApplication.getInstance().doctorBean.getRealname());
                startActivity(intent);
            }
        } else {
            // When the chat condition fails, routing uses the first item's type: 3 opens the
            // common detail screen, 5 or 6 the audio detail screen, any other type except 2 the
            // plain detail screen, and type 2 opens nothing.
            if(orderBeans.get(position).getOrder_item().get(0).getType()==3){
                intent = new Intent(getActivity(), CommonlyusedOrderDetailActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("title", getString(R.string.str_Order));
                intent.putExtra("orderBean", orderBeans.get(position));
                startActivity(intent);
            }else if(orderBeans.get(position).getOrder_item().get(0).getType()==5||orderBeans.get(position).getOrder_item().get(0).getType()==6){
                intent = new Intent(getActivity(), OrderAudioDetailActivity.class);
                intent.putExtra("state",state);
                intent.putExtra("id", orderBeans.get(position).getId());
                intent.putExtra("orderBeans", orderBeans.get(position));
                intent.putExtra("position", position);
                startActivity(intent);
            }
            else if(orderBeans.get(position).getOrder_item().get(0).getType()!=2){
                intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("id", orderBeans.get(position).getId());
                startActivity(intent);
            }

        }
    }

    /**
     * 获取订单列表
     *
     * @param operation 1 重新加载第一页，2 加载下一页
     */
    public void getOrderList(final int operation) {
        // 1 resets to the first page and 2 advances one page; any other value keeps pageIndex
        // unchanged.
        if (operation == 1)
            pageIndex = 1;
        if (operation == 2)
            pageIndex++;
        ResponseCallback<PagingJsonBean<List<OrderBean>>> responseCallback = new ResponseCallback<PagingJsonBean<List<OrderBean>>>(new TypeToken<JsonBean<PagingJsonBean<List<OrderBean>>>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                setAdapter();
                disMissDialog();
                listview.onRefreshComplete();
            }

            @Override
            public void onSuccess(PagingJsonBean<List<OrderBean>> obj) {
                // The list is cleared only on success, so a failed reload keeps the old rows on
                // screen.
                if (operation == 1)
                    orderBeans.clear();
                orderBeans.addAll(obj.getList());
            }

            @Override
            public void onRequestFail() {
                // Rolling back a failed pull-up makes the next pull-up request the same page
                // again.
                if (operation == 2)
                    pageIndex--;
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity().getApplicationContext());
            }

            @Override
            public void onFail(String status, String msg) {
                if (operation == 2)
                    pageIndex--;
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity().getApplicationContext());
            }
        };
        // Without a parent fragment no request is sent, and only the dialog and the refresh
        // animation are closed.
        if (orderFragment != null) {
            // A clinic login sends the screening bean's type and id when present and 0, 0
            // otherwise, plus the logged-in clinic's id.
            if ("1".equals(MyApplication.getInstance().loginType)) {
                if (((ClinicOrderFragment) orderFragment).doctorScreeningBean != null)
                    NetworkTask.getInstance().getClinicOrders(pageIndex, pageSize, state, ((ClinicOrderFragment) orderFragment).doctorScreeningBean.getType(), ((ClinicOrderFragment) orderFragment).doctorScreeningBean.getId(), MyApplication.getInstance().clinicBean.getId(), responseCallback);
                else
                    NetworkTask.getInstance().getClinicOrders(pageIndex, pageSize, state, 0, 0, MyApplication.getInstance().clinicBean.getId(), responseCallback);
            } else {
                // A doctor login requests orders for the clinic of the current invitation; without
                // one, no request is sent and the UI is reset directly.
                if(((DoctorOrderFragment)orderFragment).leftFragment.currentInvitationBean!=null)
                    NetworkTask.getInstance().getDoctorOrderList(pageIndex, pageSize, state,((DoctorOrderFragment)orderFragment).leftFragment.currentInvitationBean.getClinic().getId(), responseCallback);
                else{
                    disMissDialog();
                    setAdapter();
                    listview.onRefreshComplete();
                }
            }
        } else {
            disMissDialog();
            listview.onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onActivityCreated, so no events reach
        // this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
