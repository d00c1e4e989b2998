/*
 * Loads the clinics the logged-in manager runs into a pull-to-refresh list in the sliding menu. It
 * then tells the rest of the screen, over the default EventBus, whether any clinic other than the
 * current one has pending work. The list loads when the view is ready and again on each 104 event.
 * Each successful load refills the shared list in place, updates the adapter and posts 112 or 113,
 * which the order page turns into a red dot. Event 105 only redraws the adapter.
 */
package com.meldenor.app2.doctor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.adapter.MangerClinicChangeAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicListBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊所管理员的左侧侧滑菜单：列出他管理的诊所及各自的新留言、新订单、待服务数，
 * 点击切换当前诊所（由 MangerClinicChangeAdapter 完成）。其他诊所有新消息时通知显示红点。
 */
public class ClinicLeftFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView listView;
    private TextView tv_title, tv_left, tv_right;
    /**
     * Shared by reference with the adapter and only ever cleared and refilled, never reassigned,
     * so the adapter always shows this object's contents.
     */
    private List<ClinicListBean> list = new ArrayList<ClinicListBean>();
    private MangerClinicChangeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_left, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens before the first load, so an event posted during loading can
        // already reach this fragment; onDestroy undoes it.
        EventBus.getDefault().register(this);
        findViewById(getView());
        initView(getView());
        initListener();
        // Shows the refresh header and, through onRefresh, starts the first getClinicList;
        // initListener must already have set the listener for that to happen.
        listView.setRefreshing();
    }

    @Override
    protected void findViewById(View v) {
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_left = (TextView) v.findViewById(R.id.tv_left);
        tv_right = (TextView) v.findViewById(R.id.tv_right);
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
    }

    @Override
    protected void initView(View view) {
        listView.setEmptyText("您还没有管理任何云诊所");
        tv_title.setText("云诊所列表");
        tv_left.setVisibility(View.GONE);
        tv_right.setText("收起");
        setAdapter();
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(this);
        tv_right.setOnClickListener(this);
    }

    private void setAdapter() {
        // The first call builds the adapter with the shared list; later calls only notify it,
        // which is enough because the adapter holds the same list object.
        if (adapter == null) {
            adapter = new MangerClinicChangeAdapter(getActivity(), list, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                ((DoctorMainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getClinicList();
    }

    /**
     * 加载管理的诊所列表
     */
    private void getClinicList() {
        // With network type 0 no request is made, but onRefreshComplete still runs so the pull
        // header does not stay spinning.
        if (TUtils.getNetType(getActivity()) == 0) {
            ToastUtils.showMessage("未连接网络", getActivity());
            listView.onRefreshComplete();
            return;
        }
        NetworkTask.getInstance().getClinicList(new ResponseCallback<List<ClinicListBean>>(
                new TypeToken<JsonBean<List<ClinicListBean>>>() {
                }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                // The refresh state is ended here, once for the whole request, rather than in each
                // result callback.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(List<ClinicListBean> beans) {
                // 在原列表上替换内容，适配器持有的是同一个列表
                list.clear();
                list.addAll(beans);
                setAdapter();
                refreshRedPoint();
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
            }
        });
    }

    /**
     * 当前诊所以外的诊所有新留言、新订单或待服务时发 112（显示红点），否则发 113（隐藏）
     */
    private void refreshRedPoint() {
        // The current clinic id is concatenated onto a String so it can be compared with the
        // String ids in the list.
        String currentId = MyApplication.getInstance().clinicBean == null ? ""
                : "" + MyApplication.getInstance().clinicBean.getId();
        for (ClinicListBean bean : list) {
            // For example, if the current clinic has 3 new messages it is skipped; another clinic
            // with ordercount 1 posts 112 and ends the method; if no other clinic has a count
            // above zero, the loop ends and 113 is posted.
            if (!currentId.equals(bean.getId()) && (bean.getMessagecount() > 0
                    || bean.getOrdercount() > 0 || bean.getWaitservicecount() > 0)) {
                EventBus.getDefault().post(112);
                return;
            }
        }
        EventBus.getDefault().post(113);
    }

    /**
     * 104 重新加载列表（打开菜单或记录登录后）；105 当前诊所变了，刷新当前标记
     */
    public void onEventMainThread(Integer flag) {
        if (flag == 104) {
            // ClinicOrderFragment posts 104 when its clinic button is tapped; setRefreshing
            // reloads the list through onRefresh.
            listView.setRefreshing();
        } else if (flag == 105) {
            setAdapter();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
