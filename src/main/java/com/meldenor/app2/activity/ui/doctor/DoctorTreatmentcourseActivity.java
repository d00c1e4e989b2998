/*
 * Lets a doctor or a clinic pick treatment subjects (projects) from a list fetched from the
 * server, then saves the choice. The current selection lives in the static map, keyed by project
 * id. It is seeded from the intent extras, toggled by item taps, read by the adapter to mark
 * selected rows, and cleared in onDestroy. On confirm, the selected ids are joined into one
 * comma-separated string. That string is sent either to the doctor-profile update or to the
 * clinic-projects update, depending on type. Each of these calls reports its result through
 * EventBus and then closes the screen.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.DoctorTreatmentcourseAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.Project;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorTreatmentcourseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listview;
    private DoctorTreatmentcourseAdapter adapter;
    private TextView tv_title;
    private ImageButton ib_back;
    private TextView ib_ok;

    /**
     * Projects from the last successful load; the adapter holds this same list object, so clearing
     * and refilling it followed by notifyDataSetChanged updates the rows.
     */
    private List<Project> list = new ArrayList<Project>();
    /**
     * Selected projects keyed by project id. Being static, it is shared by every instance of this
     * activity and handed to the adapter by reference, so onItemClick and the adapter see the same
     * selection.
     */
    public static Map<String, Project> map = new HashMap<String, Project>();
    private DoctorBean doctorBean;
    private ClinicBean clinicBean;
    /**
     * Read from the "type" extra in getIntentData; decides both the selection rule in onItemClick
     * and which save call onClick makes.
     */
    private int type;//1：医馆，2：医生
    public static final int CLINIC = 1;//医馆
    public static final int DOCTOR = 2;//个人
    /**
     * Rebuilt from scratch on every confirm tap.
     */
    private StringBuffer StrId;

    /**
     * Views are bound before getIntentData and initListener use them. setRefreshing runs last, so
     * the refresh listener is already registered when the list enters its refreshing state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_spacing_listview);
        findViewById();
        initView();
        getIntentData();
        initListener();
        listview.setRefreshing();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_ok = (TextView) findViewById(R.id.ib_ok);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void initView() {
        ib_ok.setVisibility(View.VISIBLE);
        tv_title.setText("设置" + getString(R.string.str_treatmentcourse));
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setEmptyText("记录为空");
    }

    /**
     * type defaults to DOCTOR when the extra is absent. A doctor's current subject is pre-selected
     * only when both its id and name are non-empty; a clinic pre-selects every project it already
     * has.
     */
    public void getIntentData() {
        if (null != getIntent()) {
            type = getIntent().getIntExtra("type", DOCTOR);
            if (type == DOCTOR) {
                doctorBean = (DoctorBean) getIntent().getSerializableExtra("doctorBean");
                if (null != doctorBean && !StringUtils.isEmpty(doctorBean.getProjectid()) && !StringUtils.isEmpty(doctorBean.getProjectname())) {
                    map.put(doctorBean.getProjectid(), new Project(doctorBean.getProjectid(), doctorBean.getProjectname(), ""));
                }
            } else {
                clinicBean = (ClinicBean) getIntent().getSerializableExtra("clinicBean");
                if (null != clinicBean) {
                    // Entries are keyed by project id, so a duplicate id keeps the later project.
                    for (Project project : clinicBean.getProjects()) {
                        map.put(project.getId(), project);
                    }
                }
            }

        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
        listview.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);
    }


    /**
     * A pull-down reloads the whole project list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getProjectList();

    }

    /**
     * The mode is PULL_FROM_START, so a pull-up only ends the refresh state without loading
     * anything.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        listview.onRefreshComplete();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_ok:
                StrId = new StringBuffer("");
                // An empty selection is rejected with a toast and nothing is sent.
                if (map.size() == 0) {
                    ToastUtils.showMessage("请至少选择一个科目", this);
                    return;
                } else {
                    // The first id goes in without a comma and each later one is prefixed with
                    // one. For example, keys "3" and "7" give "3,7". The order follows HashMap
                    // iteration, not the list order.
                    for (String key : map.keySet()) {
                        if ("".equals(StrId.toString())) {
                            StrId.append(map.get(key).getId());
                        } else {
                            StrId.append("," + map.get(key).getId());
                        }
                    }
                }
                // Doctors save through the profile update, and clinics save through the
                // clinic-projects call.
                if (type == DOCTOR) {
                    setDoctorUpdateInfo(StrId.toString());
                } else {
                    setClinicProjects(StrId.toString());
                }
                break;
        }

    }

    /**
     * The first successful load creates the adapter with the shared list and map; later loads only
     * refresh it, since the list was mutated in place.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new DoctorTreatmentcourseAdapter(this, list, map, type);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A network type of 0 is treated as offline. Any pending request held in httpRequest is
     * cancelled first, so only the latest response fills the list.
     */
    private void getProjectList() {
        if (TUtils.getNetType(this) != 0) {
            if (null != httpRequest) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().getProjectList(new ResponseCallback<List<Project>>(new TypeToken<JsonBean<List<Project>>>() {
            }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    // Ends the pull-to-refresh indicator started by setRefreshing or a pull.
                    listview.onRefreshComplete();
                }

                @Override
                public void onFail(String status, String msg) {
                    // Shows the server's message when there is one, otherwise the generic
                    // load-failure text.
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, DoctorTreatmentcourseActivity.this);
                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), DoctorTreatmentcourseActivity.this);
                }


                @Override
                public void onSuccess(List<Project> lists) {
                    // The list is replaced, not appended to, so a reload never duplicates rows.
                    list.clear();
                    list.addAll(lists);
                    setAdapter();

                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            // Without network no request is made, so the refresh indicator is closed here
            // directly.
            listview.onRefreshComplete();
        }
    }

    /**
     * 设置医馆科目
     *
     * @param projectid
     */
    public void setClinicProjects(String projectid) {
        // Unlike setDoctorUpdateInfo, this path makes no network-type check and neither stores nor
        // cancels httpRequest. The progress dialog is closed in onRequestFinish.
        ToastUtils.startProgressDialog(DoctorTreatmentcourseActivity.this, "正在处理，请稍后...");
        NetworkTask.getInstance().setClinicProjects(clinicBean.getId(), projectid, new ResponseCallback<List<Project>>(new TypeToken<JsonBean<List<Project>>>() {
        }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                ToastUtils.stopProgressDialog();
            }

            @Override
            public void onSuccess(List<Project> obj) {
                // Replaces the application-wide clinic's projects with the list the server
                // returns. It then posts the integer 105 on EventBus for subscribers and closes
                // the screen.
                MyApplication.getInstance().clinicBean.setProjects(obj);
                EventBus.getDefault().post(105);
                ToastUtils.showMessage("设置成功", DoctorTreatmentcourseActivity.this.getApplicationContext());
                finish();
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage("设置科室失败，请稍后再试...", getApplicationContext());
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("设置科室失败，请稍后再试...", getApplicationContext());
            }
        });
    }

    /**
     * 设置个人科目
     *
     * @param projectid
     */
    private void setDoctorUpdateInfo(String projectid) {
        // Resends every doctor field from doctorBean and replaces only the project id with the
        // selection. Each field falls back to "" when doctorBean is null, and numeric fields
        // become strings by appending "".
        ToastUtils.startProgressDialog(DoctorTreatmentcourseActivity.this, "正在处理，请稍后...");
        if (TUtils.getNetType(getApplicationContext()) != 0) {
            if (null != httpRequest) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().setDoctorUpdateInfo(MyApplication.getInstance().loginBean.getAccess_token(),
                    doctorBean != null ? doctorBean.getId() + "" : "", doctorBean != null ? doctorBean.getRealname() : "", doctorBean != null ? doctorBean.getTitle() : "",
                    doctorBean != null ? doctorBean.getHospital() : "", doctorBean != null ? doctorBean.getDescriptions() : "", projectid, doctorBean != null ? doctorBean.getEnabled() + "" : "",
                    doctorBean != null ? doctorBean.getPublish() + "" : "", doctorBean != null ? doctorBean.getCountry() : "", doctorBean != null ? doctorBean.getProvince() : "",
                    doctorBean != null ? doctorBean.getCity() : "", doctorBean != null ? doctorBean.getDistrict() : "", doctorBean != null ? doctorBean.getAddress() : "",
                    doctorBean != null ? doctorBean.getLatitude() : "", doctorBean != null ? doctorBean.getLongitude() : "", doctorBean != null ? doctorBean.getSuperioritys() : "",
                    doctorBean != null ? doctorBean.getWinning() : "", new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>() {
                    }.getType()) {
                        @Override
                        public void onRequestFinish() {
                            super.onRequestFinish();
                            ToastUtils.stopProgressDialog();
                        }
                        @Override
                        public void onFail(String status, String msg) {
                            ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                        }
                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage("服务器异常", getApplicationContext());
                        }

                        @Override
                        public void onSuccess(DoctorBean obj) {
                            ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                            // Subscribers receive the updated DoctorBean returned by the server.
                            EventBus.getDefault().post(obj);
                            finish();
                        }
                    });

        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            // The progress dialog was opened before the network check, so it must be closed on
            // this branch too.
            ToastUtils.stopProgressDialog();
        }

    }

    /**
     * Position 0 is ignored, and position n maps to adapter item n-1. Tapping a selected project
     * deselects it. Otherwise a doctor's selection is emptied first, so a doctor holds at most one
     * subject, while a clinic adds to its set. For example, a doctor with {3} tapping 7 ends with
     * {7}, and a clinic ends with {3, 7}.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0) {
            Project project = (Project) adapter.getItem(position - 1);
            if (null != map.get(project.getId())) {
                map.remove(project.getId());
            } else {
                if (type == DOCTOR) {
                    map.clear();
                }
                map.put(project.getId(), project);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The map is static, so it must be emptied here or the next opening would start with this
        // selection mixed into the intent's.
        map.clear();
        super.onDestroy();
    }
}
