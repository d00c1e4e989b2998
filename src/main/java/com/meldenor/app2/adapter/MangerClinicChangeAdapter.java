/*
 * Lists clinics in the doctor screen's side menu and marks the one held in MyApplication's
 * clinicBean as current. Each row shows counts of new messages, new orders and orders waiting for
 * service. Tapping a row or a non-zero count (other than messages) calls getClinicInfo. That
 * method fetches the clinic, sends a second request through setClinicLoginLog, replaces clinicBean
 * and posts integer EventBus events. The same taps close the DoctorMainActivity sliding menu, and
 * the order buttons also pick an order tab. The message count opens an order detail screen, and
 * the settings text opens an action sheet leading to a web page for the clinic. leftFragment's
 * activity must be a DoctorMainActivity for the casts in these handlers.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.OrderDetailActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.ClinicLeftFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.ClinicListBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 切换诊所Adapter
 */
public class MangerClinicChangeAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClinicListBean> list = null;
    /**
     * Kept as a field so the sheet's own click handlers can dismiss it after starting the web
     * page. Each showButtomDialog call replaces it.
     */
    private ActionSheetDialog actionSheetDialog;
    /**
     * Its activity is cast to DoctorMainActivity to toggle the sliding menu and select an order
     * tab.
     */
    private ClinicLeftFragment leftFragment;
    /**
     * Written by the dialog handlers, which put a new Intent here on each click before starting
     * it.
     */
    private Intent intent;

    /**
     * The list is held by reference, and clinic state is read from MyApplication each time a row
     * is bound.
     */
    public MangerClinicChangeAdapter(Context mContext, List<ClinicListBean> list, ClinicLeftFragment leftFragment) {
        this.mContext = mContext;
        this.list = list;
        this.leftFragment = leftFragment;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_chang_clinic, null);
            viewHolder.rl_accept = (RelativeLayout) convertView.findViewById(R.id.rl_accept);
            viewHolder.rl_clinic = (RelativeLayout) convertView.findViewById(R.id.rl_clinic);
            viewHolder.tv_clinic_name = (TextView) convertView.findViewById(R.id.tv_clinic_name);
            viewHolder.iv_is_current = (ImageView) convertView.findViewById(R.id.iv_is_current);
            viewHolder.image_clinic = (ImageView) convertView.findViewById(R.id.image_clinic);
            viewHolder.tv_setting = (TextView) convertView.findViewById(R.id.tv_setting);
            viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            viewHolder.tv_neworder = (TextView) convertView.findViewById(R.id.tv_neworder);
            viewHolder.tv_weitservice = (TextView) convertView.findViewById(R.id.tv_weitservice);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The row id is a string and is compared with the current clinic's id turned into text by
        // concatenation. For example, a row id of "12" matches a clinicBean id of 12.
        final ClinicListBean clinicListBean = list.get(position);
        if (clinicListBean.getId().equals("" + MyApplication.getInstance().clinicBean.getId())) {
            viewHolder.iv_is_current.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_is_current.setVisibility(View.GONE);
        }
        if (clinicListBean != null) {
            //诊所详情
            viewHolder.rl_accept.setVisibility(View.VISIBLE);
            // Counts are printed as they are, so zero still shows, for example "0条新留言".
            viewHolder.tv_message.setText(clinicListBean.getMessagecount() + "条新留言");
            viewHolder.tv_neworder.setText(clinicListBean.getOrdercount() + "个新订单");
            viewHolder.tv_weitservice.setText(clinicListBean.getWaitservicecount() + "个待服务");
            // An empty last-login value leaves the label with nothing after the colon.
            viewHolder.tv_time.setText("上次登录时间：" + (StringUtils.isEmpty(clinicListBean.getLast_login()) ? "" : clinicListBean.getLast_login()));
            //暂无新留言 按钮样式
            if (clinicListBean.getMessagecount() == 0) {
                // A zero count greys the button and makes it unclickable. On a recycled row going
                // from zero to non-zero, the setOnClickListener call in the other branch makes the
                // view clickable again.
                viewHolder.tv_message.setBackgroundResource(R.drawable.layout_frame_gray);
                viewHolder.tv_message.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                viewHolder.tv_message.setClickable(false);
            } else {
                viewHolder.tv_message.setBackgroundResource(R.drawable.layout_frame_green);
                viewHolder.tv_message.setTextColor(mContext.getResources().getColor(R.color.white));
                // Unlike the other counts, the message button does not switch clinics. It opens
                // OrderDetailActivity with this row's message order id.
                viewHolder.tv_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OrderDetailActivity.class);
                        intent.putExtra("id", clinicListBean.getMessage_order_id());
                        UmengUtil.count(mContext,"14");
                        mContext.startActivity(intent);
                    }
                });
            }
            //处理订单
            if (clinicListBean.getOrdercount() == 0) {
                viewHolder.tv_neworder.setBackgroundResource(R.drawable.layout_frame_gray);
                viewHolder.tv_neworder.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                viewHolder.tv_neworder.setClickable(false);
            } else {
                viewHolder.tv_neworder.setBackgroundResource(R.drawable.layout_frame_green);
                viewHolder.tv_neworder.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.tv_neworder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu toggle and the tab selection run as soon as the request is
                        // issued, without waiting for its callback. Tab 0 is chosen here; the
                        // waiting-service button chooses tab 2.
                        getClinicInfo(clinicListBean.getId());
                        ((DoctorMainActivity) leftFragment.getActivity()).getSlidingMenu().toggle();
                        ((DoctorMainActivity) leftFragment.getActivity()).selectClinicOrderFragment(0);
                        UmengUtil.count(mContext,"15");
                    }
                });
            }
            //待服务订单
            if (clinicListBean.getWaitservicecount() == 0) {
                viewHolder.tv_weitservice.setBackgroundResource(R.drawable.layout_frame_gray);
                viewHolder.tv_weitservice.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                viewHolder.tv_weitservice.setClickable(false);
            } else {
                viewHolder.tv_weitservice.setBackgroundResource(R.drawable.layout_frame_green);
                viewHolder.tv_weitservice.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.tv_weitservice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getClinicInfo(clinicListBean.getId());
                        ((DoctorMainActivity) leftFragment.getActivity()).getSlidingMenu().toggle();
                        ((DoctorMainActivity) leftFragment.getActivity()).selectClinicOrderFragment(2);
                        UmengUtil.count(mContext,"16");
                    }
                });
            }
            // Tapping the row body switches to the clinic and closes the menu without choosing an
            // order tab.
            viewHolder.rl_clinic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getClinicInfo(clinicListBean.getId());
                    ((DoctorMainActivity) leftFragment.getActivity()).getSlidingMenu().toggle();
                }
            });

            viewHolder.tv_clinic_name.setText(clinicListBean.getName());
            //设置头像
            if (!StringUtils.isEmpty(clinicListBean.getAvatar())) {
                ImageLoader.getInstance().displayImage(clinicListBean.getAvatar(), viewHolder.image_clinic, MyApplication.getDocImgOption());
            } else {
                ImageLoader.getInstance().displayImage(null, viewHolder.image_clinic, MyApplication.getDocImgOption());
            }
            // The settings text opens the single-action sheet that leads to the clinic details
            // page.
            viewHolder.tv_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showButtomDialog(clinicListBean.getId());
                    UmengUtil.count(mContext,"17");
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation and reused when the row is recycled.
     */
    class ViewHolder {
        RelativeLayout rl_accept;
        RelativeLayout rl_clinic;
        TextView tv_clinic_name;
        ImageView iv_is_current;
        ImageView image_clinic;
        TextView tv_setting;
        TextView tv_message;
        TextView tv_neworder;
        TextView tv_weitservice;
        TextView tv_time;
    }

    /**
     * Sends the stored access token and the clinic id. onFail and onRequestFail do nothing, so a
     * failed request leaves clinicBean unchanged and posts no events.
     */
    public void getClinicInfo(final String clinic_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        params.put("clinic_id", clinic_id);
        NetworkTask.getInstance().getClinicInfo(params, new ResponseCallback<ClinicBean>(new TypeToken<JsonBean<ClinicBean>>() {
        }.getType()) {

            @Override
            public void onFail(String status, String msg) {
            }

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
            }

            @Override
            public void onRequestFail() {
            }

            // The login-log request is issued first. Then the shared clinicBean is replaced, and
            // only after that are the three integer events posted, so subscribers reading
            // clinicBean on those events see the new clinic.
            @Override
            public void onSuccess(ClinicBean obj) {
                //诊所登录日志
                setClinicLoginLog(clinic_id);
                MyApplication.getInstance().clinicBean = obj;
                EventBus.getDefault().post(105);
                EventBus.getDefault().post(106);
                EventBus.getDefault().post(118);
            }
        });
    }


    /**
     * 查看诊所详情
     */
    private void showButtomDialog(final String clinicId) {
        // The sheet's title acts as its only action. It opens PubWebViewActivity on a page address
        // ending in the clinic id, then dismisses the sheet.
        actionSheetDialog = new ActionSheetDialog(mContext, "查看诊所详情", "#34b45b", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, PubWebViewActivity.class);
                intent.putExtra("title", "查看诊所详情");
                intent.putExtra("url", "http://app.clinichost.example/preview/clinic/" + clinicId);
                mContext.startActivity(intent);
                actionSheetDialog.dismiss();
                UmengUtil.count(mContext,"18");
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true).builder();
        actionSheetDialog.show();
    }

    /**
     * 查看诊所与取消绑定
     */
    private void showButtomDialog(final int docId,final String clinicId) {
        actionSheetDialog = new ActionSheetDialog(mContext, "取消绑定", "#FF3334", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, PubWebViewActivity.class);
                intent.putExtra("title", "取消绑定");
                intent.putExtra("url", "http://app.clinichost.example/preview/show/doctor-cancel/" + clinicId + "/" + docId);
                intent.putExtra("isRefresh", true);
                mContext.startActivity(intent);
                actionSheetDialog.dismiss();
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("查看诊所详情", ActionSheetDialog.SheetItemColor.Green,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                intent = new Intent(mContext, PubWebViewActivity.class);
                                intent.putExtra("title", "查看诊所详情");
                                intent.putExtra("url", "http://app.clinichost.example/preview/clinic/" + clinicId);
                                mContext.startActivity(intent);
                                actionSheetDialog.dismiss();
                            }
                        }).builder();
        actionSheetDialog.show();
    }

    /**
     * 设置诊所登录日志
     *
     * @param clinic_id
     */
    private void setClinicLoginLog(String clinic_id) {
        // Success posts one integer event; the failure callbacks do nothing, so no event is posted
        // when the request fails.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        params.put("clinic_id", clinic_id);
        NetworkTask.getInstance().setClinicLoginLog(params, new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
        }.getType()) {
            @Override
            public void onSuccess(Object object) {
                EventBus.getDefault().post(104);
            }

            @Override
            public void onFail(String status, String msg) {

            }

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
            }

            @Override
            public void onRequestFail() {

            }
        });
    }

}
