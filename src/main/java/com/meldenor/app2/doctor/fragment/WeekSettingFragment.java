/*
 * Shows one weekday's online time slots as a checkable list and reports which of them are checked.
 * onCreate reads the weekday and the already chosen slot ids from the arguments. onActivityCreated
 * binds the list to the adapter and, if no load has succeeded yet, calls onRefresh. That fetches
 * the full timetable and copies only the matching day's slots into the shared list, pre-checking
 * those whose id was chosen. The adapter and getWeekId read that same list, so getWeekId reflects
 * the user's ticks only after isHasLoaded turns true.
 */
package com.meldenor.app2.doctor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.adapter.SettingTimeAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.AppointmentTimeBean;
import com.meldenor.app2.json.bean.SettingTimeBean;
import com.meldenor.app2.json.bean.WeekBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置在线时段中某一天的一页（SettingOntimeActivity 的一个标签）。参数 "id" 为星期几（1 为周一），
 * "list" 为已设置的时段 id。页面取全部时段表中这一天的时段，已设置的勾选；getWeekId 返回本页勾选的时段 id。
 */
public class WeekSettingFragment extends BaseFragment {
    private View mView;
    private ListView listView;
    private SettingTimeAdapter adapter;
    /**
     * The one list the adapter was built around and that getWeekId scans. It is cleared and
     * refilled on each successful load but never replaced, so the adapter keeps seeing its
     * contents.
     */
    private List<SettingTimeBean> list = new ArrayList<SettingTimeBean>();
    /** 星期几，1 为周一 */
    private int weekDay;
    /** 已设置的在线时段 id */
    private List<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Set only when a load succeeds, so a failed or skipped load is retried the next time
     * onActivityCreated runs.
     */
    private boolean hasLoaded = false;
    /**
     * Held so that a new refresh cancels the previous call and onDestroy cancels whatever is still
     * pending.
     */
    private HttpRequest httpRequest;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no "id" argument the page falls back to weekday 1.
            weekDay = bundle.getInt("id", 1);
            // Unchecked cast of the serialized list; when it is absent, selectedIds stays empty
            // and nothing is pre-checked.
            List<Integer> ids = (List<Integer>) bundle.getSerializable("list");
            if (ids != null) {
                selectedIds = ids;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. When it is returned again it is first
        // detached from its old parent, since Android refuses to add a view that already has a
        // parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_week_setting, container, false);
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(getView());
        initView(getView());
        initListener();
        if (!hasLoaded) {
            onRefresh();
        }
    }

    @Override
    protected void findViewById(View view) {
        listView = (ListView) view.findViewById(R.id.lv_week_time);
    }

    @Override
    protected void initView(View view) {
        // The adapter is created once, so the check states in the list survive a rebuilt view.
        if (adapter == null) {
            adapter = new SettingTimeAdapter(getActivity(), list);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
    }

    /** 本页时段是否已加载 */
    public boolean isHasLoaded() {
        return hasLoaded;
    }

    /**
     * 加载全部时段表，取出这一天的时段
     */
    public void onRefresh() {
        // A detached fragment has no activity, so no request is sent.
        if (getActivity() == null) {
            return;
        }
        // A net type of 0 is treated as offline; hasLoaded stays false, so the load is tried again
        // later.
        if (TUtils.getNetType(getActivity()) == 0) {
            ToastUtils.showMessage("未连接网络", getActivity());
            return;
        }
        // Cancelling the earlier call keeps two responses from both filling the list.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        httpRequest = NetworkTask.getInstance().getTimesList(new ResponseCallback<List<WeekBean>>(
                new TypeToken<JsonBean<List<WeekBean>>>() {
                }.getType()) {

            @Override
            public void onSuccess(List<WeekBean> weeks) {
                // Clearing first keeps a repeated refresh from appending duplicate rows.
                list.clear();
                for (int i = 0; i < weeks.size(); i++) {
                    WeekBean weekBean = weeks.get(i);
                    // For example, with weekDay 3 only the entries whose getWeeks() is 3
                    // contribute rows, and an entry with a null slot list is skipped.
                    if (weekBean.getWeeks() == weekDay && weekBean.getList() != null) {
                        for (AppointmentTimeBean timeBean : weekBean.getList()) {
                            SettingTimeBean settingTimeBean = new SettingTimeBean();
                            // The id is stored as text for getWeekId, while the check state
                            // compares the raw week_id against selectedIds.
                            settingTimeBean.setId(String.valueOf(timeBean.getWeek_id()));
                            settingTimeBean.setDescriptions(timeBean.getDescriptions());
                            settingTimeBean.setIsChecked(selectedIds.contains(timeBean.getWeek_id()));
                            list.add(settingTimeBean);
                        }
                    }
                }
                hasLoaded = true;
                // Guards against a response arriving before initView has created the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String status, String msg) {
                // The callback can run after the fragment has detached, and getString needs an
                // attached fragment.
                if (getActivity() != null) {
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getActivity());
                }
            }

            @Override
            public void onRequestFail() {
                if (getActivity() != null) {
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), getActivity());
                }
            }
        });
    }

    /**
     * 本页勾选的时段 id，以逗号分隔；未加载时为空串。按数据逐行取，未滑到屏幕上的行也算在内
     */
    public String getWeekId() {
        StringBuilder sb = new StringBuilder();
        // Rows are taken in list order. If rows with ids "5" and "8" are checked, the result is
        // "5,8".
        for (SettingTimeBean bean : list) {
            if (bean.isChecked()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(bean.getId());
            }
        }
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the callback from touching a fragment that has been destroyed.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }
}
