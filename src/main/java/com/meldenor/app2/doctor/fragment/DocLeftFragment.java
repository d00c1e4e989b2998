/*
 * Shows the doctor's cloud clinic list in a pull-to-refresh list inside a sliding menu and tracks
 * which clinic is selected. On activity creation the fragment registers on EventBus, binds its
 * views, restores the saved selection and requests the list. Pull-to-refresh and the integer event
 * 104 repeat the request. Each successful load replaces the public list and posts it on EventBus.
 * It then drops entries in state 10 and picks a state-20 entry as the selection, posting 106 when
 * the previous selection is gone. The first empty result inflates an empty view holding an
 * open-clinic button.
 */
package com.meldenor.app2.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.AgreementActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.adapter.ClinicChangeAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocReceivedInvitationBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DocLeftFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView listView;
    private TextView tv_title, tv_left, tv_right;
    /**
     * Shared with the adapter and with EventBus subscribers. It is cleared and refilled in place
     * on each load, so it must stay the same instance.
     */
    public List<DocReceivedInvitationBean> list = new ArrayList<>();
    private ClinicChangeAdapter adapter;
    public DocReceivedInvitationBean currentInvitationBean;//当前选择的云诊所

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_left, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; onEventMainThread only receives events between
        // the two calls.
        EventBus.getDefault().register(this);
        findViewById(getView());
        initView(getView());
        initListener();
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
        listView.setEmptyText("您还未绑定任何云诊所");
        tv_title.setText("云诊所列表");
        tv_left.setVisibility(View.GONE);
        tv_right.setText("收起");
        // The saved selection is stored per doctor, under a key that ends with the doctor's id.
        currentInvitationBean = (DocReceivedInvitationBean) SPUtil.readObjectExt(getActivity(), "currentInvitationBean" + MyApplication.getInstance().doctorBean.getId());
        getInvitationList(SPUtil.getString(getActivity(), "access_token"));
        setAdapter();
    }

    public void setAdapter() {
        // The adapter is created once and bound to the same list instance. Later loads only need
        // notifyDataSetChanged to show the refilled contents.
        if (adapter == null) {
            adapter = new ClinicChangeAdapter(getActivity(), list, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly. Event 115 is ignored until
     * an empty result has created the button.
     */
    public void onEventMainThread(Integer flag) {
        if (flag == 104)
            listView.setRefreshing();
        if (flag == 115 && btn_openClinic != null) {
            btn_openClinic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        listView.setOnRefreshListener(this);
        tv_right.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                ((DoctorMainActivity) getActivity()).getSlidingMenu().toggle();
                break;
            case R.id.btn_openClinic:
                Intent intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("doctor", SPUtil.getInt(getActivity().getApplicationContext(), "doctor"));
                intent.putExtra("manager", SPUtil.getInt(getActivity().getApplicationContext(), "manager"));
                intent.putExtra("where", "OrderManagementFragment");
                if (!TextUtils.isEmpty(MyApplication.getInstance().doctorBean.getRealname())) {
                    intent.putExtra("realname", MyApplication.getInstance().doctorBean.getRealname());
                }
                // Started from the activity, so the result with request code 100 reaches the
                // activity's onActivityResult, not this fragment.
                getActivity().startActivityForResult(intent, 100);
                ((DoctorMainActivity) getActivity()).getSlidingMenu().toggle();
                break;
        }
    }

    public void getInvitationList(String access_token) {
        // A network type of 0 is treated as offline: no request is sent and only a toast is shown.
        if (TUtils.getNetType(getActivity()) != 0) {
            NetworkTask.getInstance().getInvitationList(new ResponseCallback<List<DocReceivedInvitationBean>>(new TypeToken<JsonBean<List<DocReceivedInvitationBean>>>() {
            }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    // Ends the refresh animation once the request is done, whatever its outcome.
                    listView.onRefreshComplete();
                }

                @Override
                public void onSuccess(List<DocReceivedInvitationBean> beans) {
                    list.clear();
                    list.addAll(beans);

                    // Posted before the state-10 entries are removed below. Subscribers that keep
                    // this reference see the filtered contents afterwards.
                    EventBus.getDefault().post(list);

                    if (list.isEmpty()) {
                        // Event 106 is posted only if a selection existed, so an empty reload with
                        // nothing selected stays silent.
                        if (currentInvitationBean != null) {
                            currentInvitationBean = null;
                            EventBus.getDefault().post(106);
                        }

                        // Built only on the first empty result; later empty results reuse the same
                        // view and button.
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
                            btn_openClinic = (Button) emptyView.findViewById(R.id.btn_openClinic);
                            btn_openClinic.setOnClickListener(DocLeftFragment.this);
                            // A stored manager flag of 1 hides the open-clinic button.
                            if (SPUtil.getInt(getActivity().getApplicationContext(), "manager", 0) == 1) {
                                btn_openClinic.setVisibility(View.GONE);
                            }
                            listView.setEmptyText(emptyView);
                        }
                    } else {
                        boolean is_refresh = false;//当前选中的云诊所不在列表中时需要通知刷新
                        // The check uses the bean's equals. A null selection is also reported as
                        // missing, as long as the list holds no null entries, so it triggers 106
                        // as well.
                        if (!list.contains(currentInvitationBean)) {
                            currentInvitationBean = null;
                            is_refresh = true;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            //状态为20且与当前选中id一致(或当前未选中)的云诊所作为当前选中
                            if (list.get(i).getState() == 20) {
                                // With no selection, the first state-20 entry wins. After that,
                                // only an entry with the same id replaces it. For example, states
                                // [20, 10, 20] with ids [1, 2, 3] select id 1.
                                if (currentInvitationBean == null || list.get(i).getId() == currentInvitationBean.getId()) {
                                    currentInvitationBean = list.get(i);
                                }
                            }
                            //移除状态为10的云诊所
                            if (10 == list.get(i).getState()) {
                                // Stepping i back after the removal keeps the next element from
                                // being skipped. In the [20, 10, 20] example, index 1 is rechecked
                                // and holds the former third entry.
                                list.remove(list.get(i));
                                i--;
                            }
                        }
                        if (is_refresh) {
                            EventBus.getDefault().post(106);
                        }
                    }
                    setAdapter();
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                    // getString needs the fragment to be attached, so callbacks that arrive after
                    // detaching are dropped.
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
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both stay null until an empty result arrives. The callback and onEventMainThread check or
     * create them.
     */
    private View emptyView;
    private Button btn_openClinic;

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The access token is read again on every refresh, so a token stored after startup is
        // picked up.
        getInvitationList(SPUtil.getString(getActivity(), "access_token"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
