/*
 * Shows one clinic doctor: a list header with avatar, name, a title line with badge icons, state
 * and institution, then the doctor's services, then a footer with preview, share, unbind and
 * add-service rows. Doctor and clinic beans come from intent extras, and getIntentData puts the
 * list into its refreshing state. A refresh calls onRefresh, which fetches the doctor; that
 * request's finish callback redraws the header and fetches the service list, which setAdapter
 * binds. EventBus events for avatar uploads, doctor updates, edited services and integer refresh
 * codes keep the screen current; registration in onCreate is undone in onDestroy.
 */
package com.meldenor.app2.activity.ui.clinic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorAccountDetailsActivity;
import com.meldenor.app2.adapter.ServicesAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.BorderTextView;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 诊所的医生详情 **/
public class DoctorDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageButton ib_back;
    private TextView tv_title, tv_docName, tv_position, tv_medicalInstitutions,
            tv_shareStr;
    private RelativeLayout layout_perView, layout_share, layout_cancelBind,
            layout_doctorInfo;
    private BorderTextView btv_noServiceMsg, tv_docState;
    private ImageView img_docHead;
    private ClinicBean clinicBean;
    private DoctorBean doctorBean;
    /**
     * Cleared and refilled in place by the service-list callback and overwritten by index from the
     * ServiceBean event; the same instance is handed to ServicesAdapter when the adapter is first
     * built.
     */
    private List<ServiceBean> list = new ArrayList<ServiceBean>();
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private LinearLayout layout_footer;
    /**
     * Index into list of the service last opened in the editor from onItemClick; the ServiceBean
     * event handler writes the returned service back into this slot, so it must still point at the
     * edited row.
     */
    private int selectPosition;
    private ShareDialog shareDialog;
    /**
     * Rebuilt by setAdapter: maps each online value seen in list to the index of the first service
     * carrying it, keeping insertion order; ServicesAdapter receives it, and whether key 0 is
     * present decides the footer title and divider.
     */
    private Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_doctordetail);
        // Registered before getIntentData starts loading, so events posted while the first
        // requests run are delivered to this activity.
        EventBus.getDefault().register(this);
        // Order matters: views must exist before listeners attach, getIntentData needs listView to
        // start refreshing, and initView needs doctorBean from the intent.
        findViewById();
        initListener();
        getIntentData();
        initView();
    }

    @Override
    protected void findViewById() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        // The header and footer are inflated without a parent and attached to the ListView, so
        // their children are looked up on the inflated layouts rather than on the activity.
        LayoutInflater inflater = LayoutInflater.from(this);
        layout_doctorInfo = (RelativeLayout) inflater.inflate(
                R.layout.layout_docinfo_head, null);
        // Because the header takes list position 0, onItemClick subtracts the header count before
        // indexing list.
        listView.getRefreshableView().addHeaderView(layout_doctorInfo);
        img_docHead = (ImageView) layout_doctorInfo
                .findViewById(R.id.img_doctorHead);
        tv_docName = (TextView) layout_doctorInfo
                .findViewById(R.id.tv_doctorname);
        tv_position = (TextView) layout_doctorInfo
                .findViewById(R.id.tv_position);
        tv_docState = (BorderTextView) layout_doctorInfo
                .findViewById(R.id.btv_state);
        tv_medicalInstitutions = (TextView) layout_doctorInfo
                .findViewById(R.id.tv_medicalInstitutions);

        layout_footer = (LinearLayout) inflater.inflate(
                R.layout.layout_docdel_footer, null);
        // Footer rows sit after the last service, so a tap on them yields a position equal to
        // list.size(), which onItemClick ignores.
        listView.getRefreshableView().addFooterView(layout_footer);
        btv_noServiceMsg = (BorderTextView) layout_footer
                .findViewById(R.id.btv_noServiceMsg);

        layout_perView = (RelativeLayout) layout_footer
                .findViewById(R.id.layout_perview);
        layout_share = (RelativeLayout) layout_footer
                .findViewById(R.id.layout_share);
        layout_cancelBind = (RelativeLayout) layout_footer
                .findViewById(R.id.layout_cancelBind);
        tv_shareStr = (TextView) layout_footer.findViewById(R.id.tv_shareStr);
    }

    public void getIntentData() {
        // Either bean stays null if its extra is absent; initView and getDoctorInfo check
        // doctorBean, while the click handlers use both beans directly.
        if (getIntent() != null) {
            clinicBean = (ClinicBean) getIntent().getSerializableExtra(
                    "clinicBean");
            doctorBean = (DoctorBean) getIntent().getSerializableExtra(
                    "doctorBean");
            listView.setRefreshing();
        }
    }

    // 医生头像更新
    public void onEventMainThread(UploadImgBean bean) {
        // A network type other than 0 stores and shows the new avatar, then re-posts the doctor;
        // this activity's own DoctorBean handler receives that post and re-runs initView. With
        // type 0 only a failure toast appears.
        if (TUtils.getNetType(this) != 0) {
            doctorBean.setAvatar(bean.getAvatar());
            ImageLoader.getInstance().displayImage(bean.getAvatar(), img_docHead, MyApplication.getDocImgOption());
            EventBus.getDefault().post(doctorBean);
        } else {
            ToastUtils.showMessage("头像刷新失败", this);
        }
    }

    // 医生详情更新
    public void onEventMainThread(DoctorBean event) {
        // The posted instance replaces the current bean, so later requests and extras use its id
        // and fields.
        doctorBean = event;
        initView();
    }

    @Override
    protected void initView() {
        // Nothing is drawn while doctorBean is null, leaving the header in its last state.
        if (doctorBean != null) {
            tv_title.setMaxLines(1);
            tv_title.setMaxEms(6);
            tv_title.setEllipsize(TextUtils.TruncateAt.END);
            tv_title.setText(doctorBean.getRealname());
            ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), img_docHead,
                    MyApplication.getDocImgOption());
            tv_docName.setText(doctorBean.getRealname());

            // An empty or missing title shows "职称" followed by the not-set string.
            String title = TextUtils.isEmpty(doctorBean.getTitle()) ?
                    "职称" + getString(R.string.str_notSet) :
                    doctorBean.getTitle();
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            // Only publish 15 adds badges. Each badge appends three spaces and spans an ImageSpan
            // over the last one, so the icon replaces that space and the two before it form a gap:
            // title "主任" (length 2) grows to length 5 and the first icon covers 4..5, the second
            // 7..8.
            if (doctorBean.getPublish() == 15) {
                builder.append("   ");
                Drawable drawable = getResources().getDrawable(R.drawable.sfzrz);
                // ImageSpan draws the drawable at its bounds, which start at zero size, so the
                // intrinsic minimum size is set before wrapping.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append("   ");
                drawable = getResources().getDrawable(R.drawable.zyrz);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // special_expert 1 or 2 picks a third badge; any other value leaves two.
                if (1 == doctorBean.special_expert) {
                    builder.append("   ");
                    drawable = getResources().getDrawable(R.drawable.gwy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                    builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (2 == doctorBean.special_expert) {
                    builder.append("   ");
                    drawable = getResources().getDrawable(R.drawable.ssyxzj);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                    builder.setSpan(span, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            tv_position.setText(builder);

            DoctorBean.setStateTextByPublish(getResources(), doctorBean.getPublish(),
                    tv_docState);

            // The share hint is hidden for publish 15 or 20, the same values for which the share
            // row opens the dialog.
            if (doctorBean.getPublish() == 15 || doctorBean.getPublish() == 20) {
                tv_shareStr.setVisibility(View.GONE);
            } else {
                tv_shareStr.setVisibility(View.VISIBLE);
            }

            // Hospital and project name are joined with two spaces.
            tv_medicalInstitutions.setText(doctorBean.getHospital() + "  "
                    + doctorBean.getProjectname());
        }
    }

    @Override
    protected void initListener() {
        // Listeners go on the inflated header and footer rows and on the list itself; the
        // add-service row is looked up on the footer here because no field holds it.
        layout_doctorInfo.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        layout_doctorInfo.setOnClickListener(this);
        layout_perView.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        layout_cancelBind.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        layout_footer.findViewById(R.id.layout_add_customService)
                .setOnClickListener(this);
    }

    public void setAdapter() {
        // The no-service message is shown only when the list is empty.
        if (list.isEmpty()) {
            btv_noServiceMsg.setVisibility(View.VISIBLE);
        } else {
            btv_noServiceMsg.setVisibility(View.GONE);
        }

        map.clear();
        // Only the first index per online value is kept: services with online values [1, 1, 0, 0]
        // give {1→0, 0→2}.
        for (int i = 0; i < list.size(); i++) {
            ServiceBean bean = list.get(i);
            if (map.get(bean.getOnline()) == null) {
                if (bean.getOnline() == 1) {
                    // 1在线 0我不在线
                    map.put(bean.getOnline(), i);
                } else {
                    map.put(bean.getOnline(), i);
                }
            }
        }
        // The adapter is built once with list and map; later calls only notify it, so list and map
        // must be mutated in place.
        if (adapter == null) {
            adapter = new ServicesAdapter(list, map, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // With no service whose online is 0 the footer's service title shows and the divider
        // hides; with one, the reverse.
        if (map.get(0) == null) {
            layout_footer.findViewById(R.id.layout_service_title).setVisibility(View.VISIBLE);
            layout_footer.findViewById(R.id.view_line).setVisibility(View.GONE);
        } else {
            layout_footer.findViewById(R.id.layout_service_title).setVisibility(View.GONE);
            layout_footer.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
        }
    }

    // 服务详情/更新修改/修改定价等
    public void onEventMainThread(ServiceBean service) {
        // selectPosition must be a valid index into list; the rebuilt map and footer then reflect
        // the edited service.
        list.set(selectPosition, service);
        setAdapter();
    }

    // 诊所增删改查通知 刷新列表
    public void onEventMainThread(Integer type) {
        // Codes 100 and 103 both restart the refresh; every other integer is ignored here.
        if (100 == type.intValue()) {
            listView.setRefreshing();
        } else if (103 == type.intValue()) {
            listView.setRefreshing();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.layout_add_customService:
                // 开通定制服务
                addDoctorService(doctorBean.getId(), clinicBean.getId(), 0, true);
                break;
            case R.id.layout_docInfo:
                // 个人资料
                intent = new Intent(this, DoctorAccountDetailsActivity.class);
                intent.putExtra("type", DoctorAccountDetailsActivity.DOCTORINFO);
                intent.putExtra("doctorBean", doctorBean);
                // The clinic id is passed as a string extra.
                intent.putExtra("clinic_id", clinicBean.getId() + "");
                break;
            case R.id.layout_perview:
                // 点击预览页面
                intent = new Intent(this, PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_doctorInfo));
                // The preview URL uses the doctor id and the application-wide clinic bean's id,
                // not the clinicBean extra.
                String url = "http://app.medportal.example/preview/doctor/"
                        + doctorBean.getId() + "?clinic_id="
                        + MyApplication.getInstance().clinicBean.getId();
                intent.putExtra("url", url);
                // An empty strEnable is sent when publish is 15 or 20, the same values the share
                // button in this activity accepts.
                intent.putExtra("strEnable",
                        doctorBean.getPublish() != 15 && doctorBean.getPublish() != 20
                                ? getString(R.string.str_cannot_share)
                                : "");
                // The share text embeds the same preview URL, so the web page can offer sharing
                // with the same text.
                String shareContent = "这是我的医生主页，欢迎大家关注并推荐给其他好友！ " + "查看详情：" + url
                        + " 【义大夫】";
                intent.putExtra("shareContent", shareContent);
                break;
            case R.id.layout_share:
                // 点击分享
                if (doctorBean != null && (doctorBean.getPublish() == 15 || doctorBean
                        .getPublish() == 20)) {

                    // The dialog is built once and reused, so its text keeps the doctor id and
                    // clinic id from the first share.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(
                                this,
                                "这是我的医生主页，欢迎大家关注并推荐给其他好友！ 查看详情："
                                        + "http://app.medportal.example/preview/doctor/"
                                        + doctorBean.getId()
                                        + "?clinic_id="
                                        + MyApplication.getInstance().clinicBean
                                        .getId()
                                        + " 【义大夫】",
                                "医生信息");
                    }
                    shareDialog.show();
                } else {
                    ToastUtils.showMessage(getString(R.string.str_cannot_share),
                            getApplicationContext());
                }
                break;
            case R.id.layout_cancelBind:
                // 点击解除绑定协议
                intent = new Intent(this, PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_doctorInfo));
                // The unbind page path takes the clinic id first, then the doctor id.
                intent.putExtra("url",
                        "http://app.medportal.example/preview/show/doctor-cancel/"
                                + MyApplication.getInstance().clinicBean.getId()
                                + "/" + doctorBean.getId());
                break;
            default:
                break;
        }
        // Only the profile, preview and unbind cases build an intent; back, add-service and share
        // act on their own.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /********************************** 开通定制服务 ************************************/
    public void addDoctorService(int doctor_id, int clinic_id, int serviceId,
                                 boolean isOpenActivity) {
        // The progress dialog opened here is closed in onRequestFinish, which runs for success and
        // failure alike.
        showDialog();
        NetworkTask.getInstance().addDoctorService(doctor_id, clinic_id,
                serviceId,
                new ResponseCallback<ServiceBean>(
                        new TypeToken<JsonBean<ServiceBean>>() {
                        }.getType()) {

                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        disMissDialog();
                    }

                    @Override
                    public void onSuccess(ServiceBean obj) {
                        // On success the list is refreshed and the editor opens with type 3 for
                        // the returned service.
                        ToastUtils.showMessage(
                                getString(R.string.str_addSuccess),
                                getApplicationContext());
                        listView.setRefreshing();
                        Intent intent = new Intent(DoctorDetailActivity.this,
                                EditServiceActivity.class);
                        intent.putExtra("doctorBean", doctorBean);
                        intent.putExtra("serviceBean", obj);
                        intent.putExtra("type", 3);
                        startActivity(intent);
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage(
                                getString(R.string.str_addFail),
                                getApplicationContext());
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        // A server message is shown when present, otherwise the generic add-failed
                        // text.
                        ToastUtils
                                .showMessage(
                                        TextUtils.isEmpty(msg) ? getString(R.string.str_addFail)
                                                : msg,
                                        getApplicationContext());
                    }
                });
    }

    /**********************************
     * 获取诊所 医生的服务列表
     ************************************/
    public void getDoctorServiceList(int doctor_id, int clinic_id) {
        // No dialog is opened here; the finish callback closes any dialog still showing and ends
        // the list's refresh state.
        NetworkTask.getInstance().getDoctorServiceList(doctor_id, clinic_id,
                new ResponseCallback<List<ServiceBean>>(
                        new TypeToken<JsonBean<List<ServiceBean>>>() {
                        }.getType()) {

                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        disMissDialog();
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(List<ServiceBean> obj) {
                        Log.i("TG", obj.toString());
                        // The fetched services replace the list contents in place before the
                        // adapter is rebound.
                        list.clear();
                        list.addAll(obj);
                        setAdapter();
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage(
                                getString(R.string.str_loadDataFail),
                                getApplicationContext());
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage(
                                getString(R.string.str_loadDataFail),
                                getApplicationContext());
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Every refresh reloads the doctor first; the service list follows from that request's
        // finish callback.
        getDoctorInfo();
    }

    private void getDoctorInfo() {
        // With no doctor only a toast appears and no request is made.
        if (doctorBean == null) {
            ToastUtils.showMessage(getString(R.string.str_loadDataFail),
                    getApplicationContext());
        } else {
            showDialog();
            NetworkTask
                    .getInstance()
                    .getDoctorInfo(doctorBean.getId(),
                            new ResponseCallback<DoctorBean>(
                                    new TypeToken<JsonBean<DoctorBean>>() {
                                    }.getType()) {

                                @Override
                                public void onRequestFinish() {
                                    // The header is redrawn and the service list requested in the
                                    // finish callback, passing 0 for a missing doctor or clinic.
                                    super.onRequestFinish();
                                    ToastUtils.stopProgressDialog();
                                    initView();
                                    getDoctorServiceList(
                                            doctorBean == null ? 0 : doctorBean
                                                    .getId(),
                                            clinicBean == null ? 0
                                                    : clinicBean.getId());
                                }

                                @Override
                                public void onFail(String status, String msg) {
                                    ToastUtils.showMessage(
                                            TextUtils
                                                    .isEmpty(msg) ? getString(
                                                    R.string.str_loadDataFail)
                                                    : msg,
                                            getApplicationContext());
                                }

                                @Override
                                public void onRequestFail() {
                                    ToastUtils.showMessage(
                                            getString(R.string.str_loadDataFail),
                                            getApplicationContext());
                                }

                                @Override
                                public void onSuccess(DoctorBean obj) {
                                    // The fetched bean replaces the current one, which initView
                                    // then draws.
                                    doctorBean = obj;
                                }
                            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header rows shift positions: with one header and three services, the footer's raw
        // position 4 becomes 3, which fails the size check and is ignored.
        position = position - listView.getRefreshableView().getHeaderViewsCount();
        if (position < list.size()) {
            ServiceBean bean = list.get(position);
            // off_public 1 marks a template that is opened as a new customized service; any other
            // value opens the existing service in the editor and remembers its index for the
            // returning event.
            if (bean.getOff_public() == 1) {
                // 可定制的服务
                addDoctorService(doctorBean.getId(), clinicBean.getId(),
                        bean.getService_id(), true);
            } else {
                Intent intent = new Intent(this, EditServiceActivity.class);
                selectPosition = position;
                intent.putExtra("doctorBean", doctorBean);
                intent.putExtra("serviceBean", list.get(position));
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to the finished activity.
        EventBus.getDefault().unregister(this);
    }
}
