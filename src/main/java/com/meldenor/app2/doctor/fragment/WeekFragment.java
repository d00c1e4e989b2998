/*
 * Shows appointment time slots in a pull-to-refresh list with pulling turned off, using the list
 * given to the constructor as it is. Tapping a slot toggles it in AppointmentSelectTimeActivity's
 * static map under the slot's week_id. The adapter is built with that same map, and each toggle
 * ends with notifyDataSetChanged so the new selection is shown. A prompt footer is added once
 * below the slots.
 */
package com.meldenor.app2.doctor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.AppointmentSelectTimeActivity;
import com.meldenor.app2.adapter.AppointmentTimeAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.json.bean.AppointmentTimeBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置排版Fragment
 **/
@SuppressLint({"ValidFragment", "HandlerLeak"})
public class WeekFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private PullToRefreshListView pullListView;
    private View mView;
    private ListView listView;
    private List<AppointmentTimeBean> list = new ArrayList<AppointmentTimeBean>();
    private AppointmentTimeAdapter adapter;
    private LinearLayout layout_money;
    private View layout_prompt;
    private TextView tv_prompt;

    public WeekFragment() {
    }

    // The given list is handed to the adapter; the no-argument constructor leaves an empty list.
    public WeekFragment(List<AppointmentTimeBean> list) {
        this.list = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused; a view still attached to an old parent cannot be
        // added again, so that parent's children are removed first.
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_common_listview, container, false);
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeAllViews();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(getView());
        initView(getView());
        initListener();
    }

    @Override
    protected void findViewById(View view) {
        pullListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        listView = pullListView.getRefreshableView();
    }

    @Override
    protected void initView(View view) {
        // Pulling is disabled, and the refresh callbacks only end the refreshing state.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setEmptyText("记录为空");
        setAdapter();
        initLayout();
    }

    public void initLayout() {
        // The footer is added only once, even if initView runs again on the reused view.
        if (layout_prompt != null) {
            return;
        }
        layout_prompt = LayoutInflater.from(getActivity()).inflate(R.layout.layout_description, null);
        tv_prompt = (TextView) layout_prompt.findViewById(R.id.tv_prompt);
        tv_prompt.setText(getString(R.string.str_selecttime_prompt));
        // Passing false makes the prompt footer unselectable, so taps on it do not change the
        // selection.
        listView.addFooterView(layout_prompt, null, false);
    }

    public void setAdapter() {
        if (adapter == null) {
            adapter = new AppointmentTimeAdapter(getActivity(),
                    list, AppointmentSelectTimeActivity.map);
            pullListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullListView.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is skipped and later positions are shifted by one, so position 1 is item 0.
        if (position > 0) {
            AppointmentTimeBean appointmentTimeBean = (AppointmentTimeBean) adapter.getItem(position - 1);
            // A slot already in the map is removed and an absent one is added: the first tap on
            // week_id 3 selects it and a second tap clears it.
            if (AppointmentSelectTimeActivity.map.get(appointmentTimeBean.getWeek_id()) != null) {
                AppointmentSelectTimeActivity.map.remove(Integer.valueOf(appointmentTimeBean.getWeek_id()));
            } else {
                AppointmentSelectTimeActivity.map.put(appointmentTimeBean.getWeek_id(), appointmentTimeBean);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
