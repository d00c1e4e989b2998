/*
 * Backs a doctor's list of clinic bindings: every non-null row shows the clinic's name, avatar,
 * manager name and phone. It also shows either a pending invitation with accept and refuse buttons
 * (state 0) or counters for messages, new orders and waiting services (state 20). Choosing a bound
 * clinic makes it the left fragment's current clinic, saves it under a key built from the
 * signed-in doctor's id, closes the sliding menu and posts integer EventBus events. Accept and
 * refuse go through NetworkTask, and each posts 104 on success. A bottom action sheet opens clinic
 * details or, for bound clinics, an unbind page in PubWebViewActivity.
 */
package com.meldenor.app2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.OrderDetailActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.DocLeftFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocReceivedInvitationBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;
import com.meldenor.app2.yjk.utils.UmengUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Each row is driven by the bean's state: 0 shows the invitation layout, and 20 shows the counter
 * layout with click-through to orders.
 */
public class ClinicChangeAdapter extends BaseAdapter {
    private List<DocReceivedInvitationBean> list = null;
    private Context mContext;
    /**
     * Kept as a field so the listeners built inside the dialog can dismiss the sheet they belong
     * to. Each showButtomDialog call replaces it.
     */
    private ActionSheetDialog actionSheetDialog;
    /**
     * Reused by every dialog action. Each click assigns a fresh Intent before starting the
     * activity.
     */
    private Intent intent;
    /**
     * Supplies currentInvitationBean, which getView reads for the current-clinic marker and the
     * click handlers write. Its activity is cast to DoctorMainActivity for the sliding menu and
     * fragment switching.
     */
    private DocLeftFragment leftFragment;

    /**
     * The list is held by reference, not copied, so getCount and getView always read its current
     * contents. It must not be null, because getCount calls size() on it.
     */
    public ClinicChangeAdapter(Context mContext, List<DocReceivedInvitationBean> list, DocLeftFragment leftFragment) {
        this.mContext = mContext;
        this.list = list;
        this.leftFragment = leftFragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row, then caches them in the tag. A
        // recycled row reuses that holder, so any visibility, text or listener set here must be
        // set again for the next bean.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_change_clinic, null);
            holder.ll_invitation = (LinearLayout) convertView.findViewById(R.id.ll_invitation);
            holder.rl_accept = (RelativeLayout) convertView.findViewById(R.id.rl_accept);
            holder.rl_clinic = (RelativeLayout) convertView.findViewById(R.id.rl_clinic);
            holder.ll_btn = (RelativeLayout) convertView.findViewById(R.id.ll_btn);
            holder.tv_invitation = (TextView) convertView.findViewById(R.id.tv_invitation);
            holder.tv_clinic_name = (TextView) convertView.findViewById(R.id.tv_clinic_name);
            holder.iv_is_current = (ImageView) convertView.findViewById(R.id.iv_is_current);
            holder.image_clinic = (ImageView) convertView.findViewById(R.id.image_clinic);
            holder.tv_borker_phone = (TextView) convertView.findViewById(R.id.tv_borker_phone);
            holder.tv_broker_name = (TextView) convertView.findViewById(R.id.tv_broker_name);
            holder.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
            holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
            holder.tv_setting = (TextView) convertView.findViewById(R.id.tv_setting);
            holder.tv_set = (TextView) convertView.findViewById(R.id.tv_set);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.tv_neworder = (TextView) convertView.findViewById(R.id.tv_neworder);
            holder.tv_weitservice = (TextView) convertView.findViewById(R.id.tv_weitservice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners created below capture this row's bean rather than
        // one read later by position.
        final DocReceivedInvitationBean invitationBean = list.get(position);
        if (invitationBean != null) {
            // Pending invitation: the invitation text and buttons show, the counter panel hides,
            // and the clinic row itself is made non-clickable.
            if (invitationBean.getState() == 0) {
                holder.ll_invitation.setVisibility(View.VISIBLE);
                // The clinic name is followed by a fixed message saying it sent a binding
                // invitation. This expects getClinic() to be non-null, as do the other clinic
                // reads below.
                holder.tv_invitation.setText(invitationBean.getClinic().getName() + "向您发送了绑定邀请");
                holder.ll_btn.setVisibility(View.VISIBLE);
                holder.rl_accept.setVisibility(View.GONE);
                holder.btn_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the invitation id is sent. The list is not changed here; the
                        // success path posts event 104 instead.
                        accept(invitationBean.getId());
                    }
                });
                holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refuse(invitationBean);
                    }
                });
                holder.tv_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pending-state "set" link offers the details-only sheet, because it
                        // passes just the clinic id.
                        showButtomDialog(invitationBean.getClinic().getId());
                    }
                });
                holder.rl_clinic.setClickable(false);
            } else if (20 == invitationBean.getState()) {
                holder.ll_invitation.setVisibility(View.GONE);
                holder.ll_btn.setVisibility(View.GONE);
                holder.rl_accept.setVisibility(View.VISIBLE);
                // For example, a message count of 3 reads "3" followed by the new-messages label.
                // A count of 0 takes the grey branch just below.
                holder.tv_message.setText(invitationBean.getMessagecount() + "条新留言");
                holder.tv_neworder.setText(invitationBean.getOrdercount() + "个新订单");
                holder.tv_weitservice.setText(invitationBean.getWaitservicecount() + "个待服务");
                if (invitationBean.getMessagecount() == 0) {
                    holder.tv_message.setBackgroundResource(R.drawable.layout_frame_gray);
                    holder.tv_message.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    holder.tv_message.setClickable(false);
                } else {
                    holder.tv_message.setBackgroundResource(R.drawable.layout_frame_green);
                    holder.tv_message.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.tv_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengUtil.count(mContext, "90");
                            // Opens the order detail screen with the bean's message order id under
                            // the "id" extra.
                            Intent intent = new Intent(mContext, OrderDetailActivity.class);
                            System.out.println(invitationBean.getMessage_order_id() + "111");
                            intent.putExtra("id", invitationBean.getMessage_order_id());
                            mContext.startActivity(intent);
                        }
                    });
                }

                if (invitationBean.getOrdercount() == 0) {
                    holder.tv_neworder.setBackgroundResource(R.drawable.layout_frame_gray);
                    holder.tv_neworder.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    // A zero order count removes any listener that a recycled row may have left on
                    // this view.
                    holder.tv_neworder.setOnClickListener(null);
                } else {
                    holder.tv_neworder.setBackgroundResource(R.drawable.layout_frame_green);
                    holder.tv_neworder.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.tv_neworder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengUtil.count(mContext, "91");
                            // The fragment field is set first, then persisted. For a doctor id of
                            // 7, the key is "currentInvitationBean7". Events 106 and 101 are
                            // posted after that, before the order fragment is selected.
                            leftFragment.currentInvitationBean = invitationBean;
                            SPUtil.saveObjectExt(leftFragment.getActivity(), "currentInvitationBean" + MyApplication.getInstance().doctorBean.getId(), invitationBean);
                            ((DoctorMainActivity) leftFragment.getActivity()).getSlidingMenu().toggle();
                            EventBus.getDefault().post(106);
                            EventBus.getDefault().post(101);
                            ((DoctorMainActivity) leftFragment.getActivity()).selectOrderFragment(0);

                        }
                    });
                }

                if (invitationBean.getWaitservicecount() == 0) {
                    holder.tv_weitservice.setBackgroundResource(R.drawable.layout_frame_gray);
                    holder.tv_weitservice.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    holder.tv_weitservice.setClickable(false);
                } else {
                    holder.tv_weitservice.setBackgroundResource(R.drawable.layout_frame_green);
                    holder.tv_weitservice.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.tv_weitservice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengUtil.count(mContext, "92");
                            leftFragment.currentInvitationBean = invitationBean;
                            SPUtil.saveObjectExt(leftFragment.getActivity(), "currentInvitationBean" + MyApplication.getInstance().doctorBean.getId(), invitationBean);
                            ((DoctorMainActivity) leftFragment.getActivity()).getSlidingMenu().toggle();
                            EventBus.getDefault().post(106);
                            EventBus.getDefault().post(101);
                            ((DoctorMainActivity) leftFragment.getActivity()).selectOrderFragment(2);
                        }
                    });
                }

                // Tapping a bound clinic row runs the same select-persist-toggle-post sequence as
                // the counters, without changing the order fragment.
                holder.rl_clinic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leftFragment.currentInvitationBean = invitationBean;
                        SPUtil.saveObjectExt(leftFragment.getActivity(), "currentInvitationBean" + MyApplication.getInstance().doctorBean.getId(), invitationBean);
                        ((DoctorMainActivity) leftFragment.getActivity()).getSlidingMenu().toggle();
                        EventBus.getDefault().post(106);
                        EventBus.getDefault().post(101);
                    }
                });
            }

            // These fields are filled for every non-null bean, whatever its state.
            holder.tv_clinic_name.setText(invitationBean.getClinic().getName());
            holder.tv_broker_name.setText("管理员：" + invitationBean.getManager_name());
            // An empty clinic phone leaves just the label, with nothing after it.
            holder.tv_borker_phone.setText("管理员电话：" + (StringUtils.isEmpty(invitationBean.getClinic().getPhone()) ? "" : invitationBean.getClinic().getPhone()));
            // The check mark shows only when the fragment's current clinic has the same clinic id
            // as this row. With no current clinic, every row hides it.
            if ((leftFragment.currentInvitationBean) != null && leftFragment.currentInvitationBean.getClinic().getId() == invitationBean.getClinic().getId()) {
                holder.iv_is_current.setVisibility(View.VISIBLE);
            } else {
                holder.iv_is_current.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(invitationBean.getClinic().getAvatar())) {
                ImageLoader.getInstance().displayImage(invitationBean.getClinic().getAvatar(), holder.image_clinic, MyApplication.getDocImgOption());
            } else {
                // Passing a null URI still goes through the loader with the doctor image options,
                // so the view is given the options' empty-URI image rather than the previous row's
                // avatar.
                ImageLoader.getInstance().displayImage(null, holder.image_clinic, MyApplication.getDocImgOption());
            }

            // State 20 opens the sheet with unbind plus details, built from the signed-in doctor's
            // id. State 0 opens details only, and any other state does nothing on tap.
            holder.tv_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtil.count(mContext, "93");
                    if (20 == invitationBean.getState()) {
                        showButtomDialog(MyApplication.getInstance().doctorBean.getId(), invitationBean.getClinic().getId());
                    } else if (invitationBean.getState() == 0) {
                        showButtomDialog(invitationBean.getClinic().getId());
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_is_current;
        ImageView image_clinic;
        LinearLayout ll_invitation;
        RelativeLayout rl_accept;
        RelativeLayout rl_clinic;
        RelativeLayout ll_btn;
        TextView tv_invitation;
        TextView tv_clinic_name;
        TextView tv_borker_phone;
        TextView tv_broker_name;
        TextView tv_is_current;
        Button btn_accept;
        Button btn_refuse;
        TextView tv_setting;
        TextView tv_set;
        TextView tv_message;
        TextView tv_neworder;
        TextView tv_weitservice;
    }

    /**
     * Builds a sheet whose red header action opens the unbind page, plus a green item for clinic
     * details. Both start PubWebViewActivity with a title and a URL, then dismiss the sheet.
     */
    private void showButtomDialog(final int docId, final int clinicId) {
        actionSheetDialog = new ActionSheetDialog(mContext, "取消绑定", "#FF3334", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, PubWebViewActivity.class);
                intent.putExtra("title", "取消绑定");
                // The clinic id comes before the doctor id in the path, the reverse of the
                // parameter order. With docId 7 and clinicId 12, the URL ends in "/12/7". The
                // isRefresh extra is set only for this unbind page.
                intent.putExtra("url", "http://app.host.example/preview/show/doctor-cancel/" + clinicId + "/" + docId);
                intent.putExtra("isRefresh", true);
                mContext.startActivity(intent);
                actionSheetDialog.dismiss();
                UmengUtil.count(mContext, "95");
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("查看诊所详情", ActionSheetDialog.SheetItemColor.Green,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        UmengUtil.count(mContext, "94");
                        intent = new Intent(mContext, PubWebViewActivity.class);
                        intent.putExtra("title", "查看诊所详情");
                        intent.putExtra("url", "http://app.host.example/preview/clinic/" + clinicId);
                        mContext.startActivity(intent);
                        actionSheetDialog.dismiss();
                    }
                }).builder();
        // builder() must run before show(). The field is assigned first, so the listeners dismiss
        // this same dialog instance.
        actionSheetDialog.show();
    }

    /**
     * Details-only variant: the green header action itself opens the clinic page, and no extra
     * sheet items are added.
     */
    private void showButtomDialog(final int clinicId) {
        actionSheetDialog = new ActionSheetDialog(mContext, "查看诊所详情", "#34b45b", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.count(mContext, "94");
                intent = new Intent(mContext, PubWebViewActivity.class);
                intent.putExtra("title", "查看诊所详情");
                intent.putExtra("url", "http://app.host.example/preview/clinic/" + clinicId);
                mContext.startActivity(intent);
                actionSheetDialog.dismiss();
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true).builder();
        actionSheetDialog.show();
    }


    /**
     * On success, event 106 is posted only when no clinic is current yet, and 104 is always posted
     * after the toast. Both network and server failures show the same failure toast.
     */
    private void accept(int invite_id) {
        NetworkTask.getInstance().doAgreeNatiation(invite_id,new
                ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
                }.getType()) {
            @Override
            public void onSuccess(Object obj) {
                // Read when the response arrives, not when the button was tapped.
                if (leftFragment.currentInvitationBean == null) {
                    EventBus.getDefault().post(106);
                }
                ToastUtils.showMessage("已同意邀请", mContext);
                EventBus.getDefault().post(104);
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("操作失败", mContext);
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage("操作失败", mContext);
            }
        });
    }

    /**
     * Sends the invitation id and posts 104 on success, after which the success toast appears.
     * Both kinds of failure show the same refusal-failed toast and post nothing.
     */
    private void refuse(final DocReceivedInvitationBean invitationBean) {
        NetworkTask.getInstance().doRefuseNatiation(invitationBean.getId(),new
                ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
                }.getType()) {

            @Override
            public void onSuccess(Object obj) {
                EventBus.getDefault().post(104);
                ToastUtils.showMessage("成功拒绝邀请", mContext);
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("拒绝失败", mContext);
            }

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.showMessage("拒绝失败", mContext);
            }
        });
    }
}
