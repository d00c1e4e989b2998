/*
 * Shows the logged-in doctor's photo, name, balance and service status, opens the account screens,
 * and runs two whole-account actions: switching to the clinic-manager role and logging out. Cached
 * MyApplication.doctorBean is drawn first, then getDoctorInfo replaces the cache and redraws;
 * EventBus events repeat that refresh or patch balance and avatar. The switch chains
 * changeToBrokers, getClinicList and getClinicInfo, swapping in the manager login first and
 * restoring the doctor's on each later failure. Logout shuts down chat, video, push and the
 * background service before restarting at MainActivity.
 */
package com.meldenor.app2.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.google.gson.reflect.TypeToken;
import com.justalk.cloud.juslogin.LoginDelegate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.MyIncomeActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorAccountDetailsActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.activity.ui.doctor.MyWalletActivity;
import com.meldenor.app2.activity.ui.helpCenter.HelpCenterActivity;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseBack;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.ClinicListBean;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.services.HeatService;
import com.meldenor.app2.update.utils.CommonUtils;
import com.meldenor.app2.update.utils.UpdateManager;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshScrollView;
import com.meldenor.app2.yjk.utils.Constant;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 医生的"我的账户"：头像、姓名、职称医院、余额和服务状态，以及个人资料、服务状态、钱包、收益、帮助中心、服务协议、
 * 版本更新等入口，可一键切换到诊所管理员账号或退出登录。
 */
@SuppressLint("ValidFragment")
public class DoctorAccountFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {
    /** 环信尚未登录成功；DoctorMainActivity 登录成功后置为 false，退出登录后重新置为 true */
    public static boolean isHxLoggedOut = true;
    /** 当前服务状态的文字，MyStatusActivity 据此打勾 */
    private static String statusStr = "";
    /** 为 true 时下次显示本页会滚到底部（开通诊所后的引导第三步） */
    public boolean isScrollToBottom = false;

    /**
     * Inflated once and reused across view re-creation, as onCreateView shows.
     */
    private View mView;
    private ImageButton ib_back;
    private TextView tv_title;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private RelativeLayout rl_account_top, layout_mystatus, layout_mywallet, layout_myincome, layout_helpcenter,
            layout_statement, layout_checkforupdates;
    private CircleImageView account_image_header;
    private TextView tv_doctorname, tv_professional, tv_money, tv_status, tv_version;
    private Button btn_changetobrokers, btn_logout;
    private Intent intent;
    /**
     * The one outstanding doctor-info or logout request; starting a new one cancels the previous
     * one, and onDestroy cancels it too.
     */
    private HttpRequest httpRequest;
    /**
     * Null when the no-argument constructor was used, in which case the income screen opens
     * without a clinic id.
     */
    private DocLeftFragment leftFragment;
    /** 切换到诊所管理员前医生账号的登录信息，切换未完成时恢复 */
    private LoginBean doctorLoginBean;

    /**
     * The no-argument constructor is for recreation by the system and leaves leftFragment null;
     * the other constructor is why ValidFragment is suppressed on the class.
     */
    public DoctorAccountFragment() {
    }

    /**
     * @param leftFragment 医生的侧滑菜单，其中记着当前所在的云诊所（查看收益时用）
     */
    public DoctorAccountFragment(DocLeftFragment leftFragment) {
        this.leftFragment = leftFragment;
    }

    /**
     * Static, so another screen can read the text set by the most recent initViewInfo without
     * holding this fragment.
     */
    public static String getstatusStr() {
        return statusStr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept and detached from its old parent when recreated, because a View can
        // have only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_doctor_account, container, false);
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        findViewById(getView());
        initView(getView());
        initListener();
    }

    @Override
    protected void findViewById(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ib_back = (ImageButton) view.findViewById(R.id.ib_back);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        rl_account_top = (RelativeLayout) view.findViewById(R.id.rl_account_top);
        account_image_header = (CircleImageView) view.findViewById(R.id.account_image_header);
        tv_doctorname = (TextView) view.findViewById(R.id.tv_doctorname);
        tv_professional = (TextView) view.findViewById(R.id.tv_professional);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        layout_mystatus = (RelativeLayout) view.findViewById(R.id.layout_mystatus);
        layout_mywallet = (RelativeLayout) view.findViewById(R.id.layout_mywallet);
        layout_myincome = (RelativeLayout) view.findViewById(R.id.layout_myincome);
        layout_helpcenter = (RelativeLayout) view.findViewById(R.id.layout_yjk_helpcenter);
        layout_statement = (RelativeLayout) view.findViewById(R.id.layout_yjk_statement);
        layout_checkforupdates = (RelativeLayout) view.findViewById(R.id.layout_checkforupdates);
        btn_changetobrokers = (Button) view.findViewById(R.id.btn_changetobrokers);
        btn_logout = (Button) view.findViewById(R.id.btn_logout);
    }

    @Override
    protected void initView(View view) {
        tv_title.setText(getString(R.string.str_account));
        ib_back.setVisibility(View.GONE);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The version label is "v", then the app's version name, then the suffix from
        // Constant.SIXTEENNUMBER.
        tv_version.setText("v" + CommonUtils.getVersionName(getActivity()) + Constant.SIXTEENNUMBER);
        // 同时是诊所管理员的医生可以一键切换
        if (SPUtil.getInt(getActivity(), "manager", 0) == 1) {
            // The "manager" preference must be exactly 1 to show the switch button; a missing
            // value defaults to 0 and hides it.
            btn_changetobrokers.setVisibility(View.VISIBLE);
        } else {
            btn_changetobrokers.setVisibility(View.GONE);
        }
        // Draws the cached doctor at once, or nothing if it is null. It then shows the loading
        // dialog that getDoctorInfo closes when it finishes or finds no network.
        initViewInfo(MyApplication.getInstance().doctorBean);
        showDialog();
        getDoctorInfo();
    }

    @Override
    protected void initListener() {
        pullToRefreshScrollView.setOnRefreshListener(this);
        rl_account_top.setOnClickListener(this);
        layout_mystatus.setOnClickListener(this);
        layout_mywallet.setOnClickListener(this);
        layout_myincome.setOnClickListener(this);
        layout_helpcenter.setOnClickListener(this);
        layout_statement.setOnClickListener(this);
        layout_checkforupdates.setOnClickListener(this);
        btn_changetobrokers.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is used up on the first show, so the scroll happens only once. Posting makes
        // fullScroll run after the pending layout pass, when the content height is known.
        if (!hidden && isScrollToBottom) {
            isScrollToBottom = false;
            pullToRefreshScrollView.post(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshScrollView.getRefreshableView().fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Can be null before any doctor data has loaded; the status screen then gets 1, and the
        // detail and income screens get a null extra.
        DoctorBean doctorBean = MyApplication.getInstance().doctorBean;
        switch (v.getId()) {
            case R.id.rl_account_top:
                intent = new Intent(getActivity(), DoctorAccountDetailsActivity.class);
                intent.putExtra("doctorBean", doctorBean);
                intent.putExtra("type", DoctorAccountDetailsActivity.DEFAULT);
                startActivity(intent);
                break;
            case R.id.layout_mystatus:
                intent = new Intent(getActivity(), MyStatusActivity.class);
                intent.putExtra("onlineStatus", doctorBean == null ? 1 : doctorBean.getIm_online());
                startActivity(intent);
                break;
            case R.id.layout_mywallet:
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
            case R.id.layout_myincome:
                intent = new Intent(getActivity(), MyIncomeActivity.class);
                intent.putExtra("doctorbean", doctorBean);
                if (leftFragment != null && leftFragment.currentInvitationBean != null) {
                    // The income screen gets the id of the clinic that the side menu currently
                    // holds, passed as a String.
                    intent.putExtra("clinicid", "" + leftFragment.currentInvitationBean.getClinic().getId());
                }
                startActivity(intent);
                break;
            case R.id.layout_yjk_helpcenter:
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                break;
            case R.id.layout_yjk_statement:
                intent = new Intent(getActivity(), PubWebViewActivity.class);
                intent.putExtra("title", getString(R.string.str_brokers_yjk_agreement));
                intent.putExtra("url", "http://app.clinicapp.example/help/doctor-statement");
                startActivity(intent);
                break;
            case R.id.layout_checkforupdates:
                if (TUtils.getNetType(getActivity()) != 0) {
                    new UpdateManager(getActivity(), true).checkUpdate();
                } else {
                    ToastUtils.showMessage("您还未连接网络", getActivity());
                }
                break;
            case R.id.btn_changetobrokers:
                // Both account actions wait for a confirmation dialog and run only from its
                // positive button.
                showConfirmDialog("\n" + "确定要一键切换至诊所管理员账号吗?" + "\n", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeToBrokers();
                    }
                });
                break;
            case R.id.btn_logout:
                showConfirmDialog(getString(R.string.str_exitprompt), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userLogOut();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 显示医生资料
     */
    private void initViewInfo(DoctorBean doctorBean) {
        if (doctorBean == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(doctorBean.getAvatar(), account_image_header, MyApplication.getDocImgOption());
        // The border is added only when an avatar address is present.
        if (!TextUtils.isEmpty(doctorBean.getAvatar())) {
            account_image_header.setBorderColor(getResources().getColor(R.color.color_header_border));
            account_image_header.setBorderWidth(2);
        }
        tv_doctorname.setText(doctorBean.getRealname());
        // With title "主任医师" and hospital "A", this gives "主任医师  A"; an empty title or hospital is
        // left out along with its spacing.
        tv_professional.setText((TextUtils.isEmpty(doctorBean.getTitle()) ? "" : doctorBean.getTitle() + "  ")
                + (TextUtils.isEmpty(doctorBean.getHospital()) ? "" : doctorBean.getHospital()));
        showBalance(doctorBean);
        // 1 正在服务，2 忙碌
        switch (doctorBean.getIm_online()) {
            case 1:
                statusStr = "正在服务";
                break;
            case 2:
                statusStr = "忙碌（无法提供服务)";
                break;
            // Any value other than 1 or 2 counts as outside service hours.
            default:
                statusStr = "不在服务时段";
                break;
        }
        tv_status.setText(statusStr);
    }

    private void showBalance(DoctorBean doctorBean) {
        try {
            // The value goes through String.valueOf before BigDecimal, so the decimal text is
            // rounded as printed: 12.345 becomes "12.35元" with HALF_UP.
            tv_money.setText(new BigDecimal(String.valueOf(doctorBean.getBalance())).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元");
        } catch (Exception e) {
            // If the value cannot be converted, "0.00元" is shown instead of throwing.
            tv_money.setText("0.00元");
        }
    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo() {
        // With no network, the pull state and the loading dialog are both ended here, because no
        // onRequestFinish will come.
        if (TUtils.getNetType(getActivity()) == 0) {
            ToastUtils.showMessage("未连接网络", getActivity());
            pullToRefreshScrollView.onRefreshComplete();
            disMissDialog();
            return;
        }
        // Only the latest request may update the page, so any earlier one still running is
        // cancelled.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        httpRequest = NetworkTask.getInstance().getDoctorInfo(MyApplication.getInstance().loginBean.getAccess_token(),
                new ResponseCallback<DoctorBean>(new TypeToken<JsonBean<DoctorBean>>() {
                }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        pullToRefreshScrollView.onRefreshComplete();
                        disMissDialog();
                    }

                    @Override
                    public void onSuccess(DoctorBean obj) {
                        // Replaces the app-wide doctor and saves it under "doctorBean", the key
                        // clinicLogin's counterpart clearLogin removes on logout.
                        MyApplication.getInstance().doctorBean = obj;
                        SPUtil.saveObjectExt(getActivity().getApplicationContext(), "doctorBean", obj);
                        initViewInfo(obj);
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getActivity());
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
                    }
                });
    }

    /**
     * 101 服务状态或在线时段已改、117 需要刷新：重新获取医生信息；111 提现后余额已变
     */
    public void onEventMainThread(Integer type) {
        // setRefreshing shows the pull header and calls onPullDownToRefresh, which runs
        // getDoctorInfo.
        if (101 == type || 117 == type) {
            pullToRefreshScrollView.setRefreshing();
        } else if (111 == type && MyApplication.getInstance().doctorBean != null) {
            showBalance(MyApplication.getInstance().doctorBean);
        }
    }

    /**
     * 个人资料修改后的医生信息
     */
    public void onEventMainThread(DoctorBean doctorBean) {
        // The posted bean becomes the app-wide doctor, but unlike getDoctorInfo it is not saved to
        // preferences.
        MyApplication.getInstance().doctorBean = doctorBean;
        initViewInfo(doctorBean);
    }

    /**
     * 头像已修改；type 为 0 表示改的是自己的头像
     */
    public void onEventMainThread(UploadImgBean uploadImgBean) {
        // Avatar changes with any other type are ignored here.
        if (uploadImgBean.getType() == 0) {
            if (MyApplication.getInstance().doctorBean != null) {
                // Updates the cached doctor too, so screens opened later see the new avatar.
                MyApplication.getInstance().doctorBean.setAvatar(uploadImgBean.getAvatar());
            }
            ImageLoader.getInstance().displayImage(uploadImgBean.getAvatar(), account_image_header, MyApplication.getDocImgOption());
        }
    }

    /**
     * Builds the shared two-button dialog with the message area hidden and the text passed as
     * prompt. The cancel listener is empty, so cancelling runs no action.
     */
    private void showConfirmDialog(String prompt, View.OnClickListener okListener) {
        IOSAlertDialog alertDialog = new IOSAlertDialog(getActivity());
        alertDialog.setShowMsg(false);
        alertDialog.setPrompt_content_value(prompt);
        alertDialog.builder().setTitle(getString(R.string.str_prompt)).setMsg("")
                .setPositiveButton(getString(R.string.str_title_ok), okListener)
                .setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 用当前账号以诊所管理员身份重新登录，取得诊所信息后进入管理员首页
     */
    private void changeToBrokers() {
        // The progress dialog stays up across all three requests; each failure path and
        // getClinicInfo's finish close it.
        ToastUtils.startProgressDialog(getActivity(), "切换中,请稍后...");
        final String account = MyApplication.getInstance().userName;
        final String pwd = MyApplication.getInstance().pwd;
        // Logs in again with the remembered account and password, passing 1 as the first argument,
        // the same value the switch later stores as loginType and role.
        NetworkTask.getInstance().login(1, account, "password", pwd,
                new ResponseBack<LoginBean>(new TypeToken<LoginBean>() {
                }.getType()) {
                    @Override
                    public void onSuccess(LoginBean obj) {
                        // The doctor's login is kept before it is replaced, so restoreDoctorLogin
                        // can put it back if a later step fails.
                        doctorLoginBean = MyApplication.getInstance().loginBean;
                        MyApplication.getInstance().loginBean = obj;
                        // Saves the account under "account" and the password, encrypted through
                        // EncryptionUtil, under "pwd" in preferences.
                        SPUtil.putString(getActivity().getApplicationContext(), "account", account);
                        SPUtil.putBytes(getActivity().getApplicationContext(), "pwd",
                                EncryptionUtil.getTea().encrypt(pwd.getBytes(), "1234567890123456".getBytes()));
                        // The chain continues with the manager login now held in MyApplication.
                        getClinicList();
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.stopProgressDialog();
                        ToastUtils.showMessage("服务器异常", getActivity().getApplicationContext());
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.stopProgressDialog();
                        ToastUtils.showMessage(msg, getActivity().getApplicationContext());
                    }
                });
    }

    /**
     * 与登录时一样进入最近登录过的诊所（last_login 最大，都没有时第一个）
     */
    private void getClinicList() {
        NetworkTask.getInstance().getClinicList(new ResponseCallback<List<ClinicListBean>>(
                new TypeToken<JsonBean<List<ClinicListBean>>>() {
                }.getType()) {
            @Override
            public void onSuccess(List<ClinicListBean> list) {
                ClinicListBean latest = null;
                for (ClinicListBean clinic : list) {
                    // Compares last_login as strings and takes only a strictly greater value, so
                    // ties keep the earlier clinic: values 3, 7, 7 pick the second. An empty list
                    // leaves latest null.
                    if (latest == null || String.valueOf(clinic.getLast_login()).compareTo(String.valueOf(latest.getLast_login())) > 0) {
                        latest = clinic;
                    }
                }
                if (latest == null) {
                    // With no clinic to manage, the doctor login is put back and the doctor stays
                    // on this page.
                    restoreDoctorLogin();
                    ToastUtils.stopProgressDialog();
                    ToastUtils.showMessage("您还没有诊所", getActivity());
                } else {
                    getClinicInfo(latest.getId());
                }
            }

            @Override
            public void onFail(String status, String msg) {
                restoreDoctorLogin();
                ToastUtils.stopProgressDialog();
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getActivity());
            }

            @Override
            public void onRequestFail() {
                restoreDoctorLogin();
                ToastUtils.stopProgressDialog();
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
            }
        });
    }

    private void restoreDoctorLogin() {
        // Only the in-memory loginBean is put back; nothing in preferences is changed here.
        MyApplication.getInstance().loginBean = doctorLoginBean;
    }

    private void getClinicInfo(String clinicId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the manager access token obtained in changeToBrokers.
        params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        params.put("clinic_id", clinicId);
        NetworkTask.getInstance().getClinicInfo(params, new ResponseCallback<ClinicBean>(
                new TypeToken<JsonBean<ClinicBean>>() {
                }.getType()) {
            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                // Closes the progress dialog opened in changeToBrokers; the failure callbacks
                // below therefore only restore the login and show a message.
                ToastUtils.stopProgressDialog();
            }

            @Override
            public void onSuccess(ClinicBean bean) {
                // Stores the clinic and loginType "1" in memory and in preferences, together with
                // the manager access token, before the manager home is opened.
                MyApplication.getInstance().clinicBean = bean;
                SPUtil.saveObjectExt(getActivity().getApplicationContext(), "clinicBean", bean);
                MyApplication.getInstance().loginType = "1";
                SPUtil.putString(getActivity().getApplicationContext(), "loginType", "1");
                SPUtil.putString(getActivity(), "access_token", MyApplication.getInstance().loginBean.getAccess_token());
                Intent intent = new Intent(getActivity(), DoctorMainActivity.class);
                // DoctorMainActivity receives role "1" and isChange 1;
                // overridePendingTransition(0, 0) turns off the transition animation.
                intent.putExtra("role", "1");
                intent.putExtra("isChange", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
                ToastUtils.showMessage("切换成功", getActivity());
            }

            @Override
            public void onFail(String status, String msg) {
                restoreDoctorLogin();
                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getActivity());
            }

            @Override
            public void onRequestFail() {
                restoreDoctorLogin();
                ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
            }
        });
    }

    /**
     * 退出登录：通知服务器，退出环信和视频，清除保存的登录状态，回到首页
     */
    private void userLogOut() {
        ToastUtils.startProgressDialog(getActivity(), "正在退出，请稍后...");
        // With a network connection, the server is told first and clearLogin runs from
        // onRequestFinish, so the local logout does not depend on a successful answer. Without a
        // connection, it runs at once.
        if (TUtils.getNetType(getActivity()) != 0) {
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().userLogOut(MyApplication.getInstance().loginBean.getAccess_token(),
                    new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
                    }.getType()) {
                        @Override
                        public void onRequestFinish() {
                            super.onRequestFinish();
                            clearLogin();
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            ToastUtils.showMessage("退出成功", getActivity());
                        }

                        @Override
                        public void onFail(String status, String msg) {
                        }

                        @Override
                        public void onRequestFail() {
                        }
                    });
        } else {
            clearLogin();
        }
    }

    private void clearLogin() {
        // Logs out of chat only if DoctorMainActivity marked a successful login, then sets the
        // flag back so the next session reads as logged out.
        if (!isHxLoggedOut) {
            EMChatManager.getInstance().logout();
            isHxLoggedOut = true;
        }
        LoginDelegate.logout();
        // Removes the saved login type and doctor from preferences.
        SPUtil.removeKey(getActivity().getApplicationContext(), "loginType");
        SPUtil.removeObj(getActivity().getApplicationContext(), "doctorBean");
        // Stops push delivery and HeatService before leaving the logged-in screens.
        JPushInterface.stopPush(getActivity());
        getActivity().stopService(new Intent(getActivity(), HeatService.class));
        // MainActivity is started, and the progress dialog closed, before MyApplication.exitSystem
        // runs.
        startActivity(new Intent(getActivity(), MainActivity.class));
        ToastUtils.stopProgressDialog();
        MyApplication.exitSystem();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getDoctorInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The view only allows pulling from the start, so this just ends any refresh state.
        pullToRefreshScrollView.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running, so its callbacks do not reach this fragment after it
        // is destroyed.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        EventBus.getDefault().unregister(this);
    }
}
