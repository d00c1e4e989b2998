/*
 * Shows the current clinic's administrators in a pull-to-refresh list, opens the add-partner
 * screen, and deletes an administrator after a long press and a confirmation dialog.
 * getClinicAdminList's success callback refills the list field in place, and setAdapter renders it
 * through one adapter that it creates once. Integer events with value 105 on the EventBus trigger
 * a reload, and a successful deletion posts that same value. The registration made in onCreate is
 * undone in onDestroy.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.AddPartnersActivity;
import com.meldenor.app2.adapter.ClinicMultipleAdministratorAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ManagerBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClinicMultipleAdministratorActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemLongClickListener {
    private TextView tv_title;
    private TextView ib_ok;
    private ImageButton ib_back;
    private PullToRefreshListView pullListView;
    private Intent intent;
    private ClinicMultipleAdministratorAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled, never reassigned, so
     * notifyDataSetChanged in setAdapter picks up new contents.
     */
    private List<ManagerBean> list = new ArrayList<ManagerBean>();
    private IOSAlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_spacing_listview);

        // Registered so onEventMainThread receives code 105 when clinic data changes; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        findViewById();
        initView();
        initListener();

        //手动刷新数据
        pullListView.setRefreshing();

    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_ok = (TextView) findViewById(R.id.ib_ok);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_clinicmultipleadministrator));
        ib_ok.setVisibility(View.VISIBLE);
        ib_ok.setText(getString(R.string.str_add));
        //设置上下拉刷新列表
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The request is asynchronous, so the setAdapter call right after binds a still-empty list
        // that the success callback fills later.
        getClinicAdminList();
        setAdapter();
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
        pullListView.setOnRefreshListener(this);
        pullListView.getRefreshableView().setOnItemLongClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getClinicAdminList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullListView.onRefreshComplete();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_ok:
                UmengUtil.count(this,"30");
                //添加 多管理员
                intent = new Intent(this, AddPartnersActivity.class);
                intent.putExtra("title", getString(R.string.str_addclinicmultipleadministrator));
                intent.putExtra("type", AddPartnersActivity.CLINICMANAGE);
                startActivity(intent);
                break;
        }
    }

    /**
     * 设置adapter数据
     */
    public void setAdapter() {
        // The first call creates the adapter around list and attaches it; later calls only notify,
        // because the adapter already holds that same list.
        if (adapter == null) {
            adapter = new ClinicMultipleAdministratorAdapter(this, list);
            pullListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void getClinicAdminList() {
        HashMap<String, String> params = new HashMap<>();
        // Both values come from the application-wide login and clinic beans, so these must be set
        // before this screen opens; the clinic id becomes a string by concatenation.
        params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        params.put("clinic_id", MyApplication.getInstance().clinicBean.getId() + "");
        NetworkTask.getInstance().getManagerList(params, new ResponseCallback<List<ManagerBean>>
                (new TypeToken<JsonBean<List<ManagerBean>>>() {
                }.getType()) {
            @Override
            public void onSuccess(List<ManagerBean> managerBeans) {
                // The contents are replaced rather than appended, so a reload after a deletion
                // shows exactly the server's current list.
                list.clear();
                list.addAll(managerBeans);
                setAdapter();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("服务器异常", ClinicMultipleAdministratorActivity.this);
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage(msg, ClinicMultipleAdministratorActivity.this);
            }

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                // Stops the refresh indicator started by setRefreshing or by a pull-down once the
                // request ends.
                pullListView.onRefreshComplete();
            }
        });
    }

    /**
     * EventBus calls this on the main thread for any posted Integer, and only 105 causes a reload;
     * ClinicNameActivity and ClinicProjectActivity post 105 after saving.
     */
    public void onEventMainThread(Integer code) {
        if (105 == code) {
            getClinicAdminList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showAlertDialog(final String id) {
        alertDialog = new IOSAlertDialog(this);
        alertDialog.setShowMsg(false);
        alertDialog.setPrompt_content_value("\n您确定要删除该管理员吗?\n");
        alertDialog.builder().setMsg("")
                .setPositiveButton(getString(R.string.str_title_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The self-deletion check runs only on confirm and compares the chosen id
                        // with the logged-in broker's id.
                        if (id.equals(MyApplication.getInstance().brokersBean.getId())) {
                            ToastUtils.showMessage("您不能删除自己", ClinicMultipleAdministratorActivity.this);
                        } else {
                            deleteAdmin(id);
                        }
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alertDialog.show();
    }

    private void deleteAdmin(String id) {
        ToastUtils.startProgressDialog(this, "正在删除,请稍后...");
        NetworkTask.getInstance()
                .deleteManager(MyApplication.getInstance().clinicBean.getId() + "",
                        id, new ResponseCallback<Object>
                        (new TypeToken<JsonBean<Object>>() {
                        }.getType()) {
                    @Override
                    public void onSuccess(Object object) {
                        // Keeps the shared clinic bean's administrator count in step without
                        // refetching the clinic, for example 3 becomes 2.
                        MyApplication.getInstance().clinicBean
                                .setAdmin_count(
                                        MyApplication.getInstance().clinicBean.getAdmin_count() -
                                                1);
                        // Because this activity is itself registered, this post also reaches its
                        // onEventMainThread and reloads the list, in addition to the direct call
                        // below.
                        EventBus.getDefault().post(105);
                        ToastUtils.showMessage("删除成功", ClinicMultipleAdministratorActivity.this);
                        getClinicAdminList();
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage("服务器异常",
                                ClinicMultipleAdministratorActivity.this);
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage(msg,
                                ClinicMultipleAdministratorActivity.this);
                    }

                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        // Closes the progress dialog opened at the start of deleteAdmin.
                        ToastUtils.stopProgressDialog();
                        pullListView.onRefreshComplete();
                    }
                });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 of the refreshable list view is not treated as an entry, so row 1 maps to list
        // index 0, row 2 to index 1, and so on.
        ManagerBean managerBean = list.get(position - 1);
        showAlertDialog(managerBean.getId());
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
