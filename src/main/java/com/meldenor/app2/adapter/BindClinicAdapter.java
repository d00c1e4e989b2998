package com.meldenor.app2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.R;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DocReceivedInvitationBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BindClinicAdapter extends BaseAdapter implements View.OnClickListener {

    private List<DocReceivedInvitationBean> list = new ArrayList<>();
    private Context context;
    /**
     * Created lazily on the first doSomeThing call and reused for every later request.
     */
    private DefineCustomProgressDialog dialog;//等待框
    /**
     * 拒绝、同意
     */
    public static final int REFUSE = 1;
    /**
     * Passed to doSomeThing as way. Any value other than REFUSE is handled as agree there.
     */
    public static final int AGREE = 2;

    private LayoutInflater layoutInflater;

    public BindClinicAdapter(List<DocReceivedInvitationBean> docReceivedInvitationBeens, Context context) {
        this.list = docReceivedInvitationBeens;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocReceivedInvitationBean receivedInvitationBean = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_doctor_bindclinic, null);
            viewHolder.tv_clinicName = (TextView) convertView.findViewById(R.id.tv_clinicName);
            viewHolder.tv_invitationTime = (TextView) convertView.findViewById(R.id.tv_invitationTime);
            viewHolder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
            viewHolder.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
            viewHolder.btn = (Button) convertView.findViewById(R.id.btn);
            convertView.setTag(viewHolder);
            // Listeners are attached only once, at inflation, because the same adapter handles
            // every row. Only the position tags change on each bind.
            viewHolder.btn_refuse.setOnClickListener(this);
            viewHolder.btn_accept.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_clinicName.setText(receivedInvitationBean.getClinic().getName());
        viewHolder.tv_invitationTime.setText(receivedInvitationBean.getCreated_at());
        // Positions are rewritten on every bind so that a recycled row's buttons point at the row
        // now shown.
        viewHolder.btn_refuse.setTag(position);
        viewHolder.btn_accept.setTag(position);
        // 10: 已拒绝, 20: 已同意
        if (receivedInvitationBean.getState() == 10 || receivedInvitationBean.getState() == 20) {
            // Chooses the refused or the accepted string resource for the single status button.
            viewHolder.btn.setText(receivedInvitationBean.getState() == 10 ? context.getString(R.string.str_haveBeanRefuse) : context.getString(R.string.str_haveBeanAccept));
            viewHolder.btn.setVisibility(View.VISIBLE);
            viewHolder.btn_accept.setVisibility(View.GONE);
            viewHolder.btn_refuse.setVisibility(View.GONE);
        } else {
            // Every state other than 10 or 20 shows both action buttons. Each branch sets all
            // three visibilities because a recycled row keeps its previous ones.
            viewHolder.btn_accept.setVisibility(View.VISIBLE);
            viewHolder.btn_refuse.setVisibility(View.VISIBLE);
            viewHolder.btn.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_clinicName;//诊所名字
        TextView tv_invitationTime;//邀请时间
        Button btn_refuse;//拒绝
        Button btn_accept;//同意
        Button btn;//拒绝或者同意
    }

    /**
     * 回调  是否同意申请
     */
    public void doSomeThing(final int way, final int invitationId) {
        // Built on the first call only. Later calls reuse the same dialog with the same loading
        // message.
        if (dialog == null) {
            dialog = new DefineCustomProgressDialog(context).setMessage(context.getString(R.string.str_loading));
        }

        dialog.show();
        ResponseCallback responseCallback = new ResponseCallback(new TypeToken<JsonBean>() {
        }.getType()) {
            @Override
            public void onSuccess(Object jsonBean) {
                // Nothing is fetched again; the redraw shows the state written into the matching
                // bean here.
                for (DocReceivedInvitationBean bean : list) {
                    if (bean.getId() == invitationId) {
                        // REFUSE maps to 10 and anything else maps to 20, the same codes getView
                        // reads. For example, accepting invitation id 7 sets that bean to 20, and
                        // the redraw then hides both buttons and shows the accepted label. The
                        // loop does not stop at the first match, so every bean with that id is
                        // updated.
                        bean.setState(way == REFUSE ? 10 : 20);
                    }
                }
                notifyDataSetChanged();
                // Subscribers receive this adapter's own list instance, with the state already
                // updated.
                EventBus.getDefault().post(list);
                ToastUtils.showMessage(context.getString(R.string.str_doSomeThingSuccess), context.getApplicationContext());
                dialog.dismiss();
            }

            @Override
            public void onFail(String error, String errorMsg) {
                ToastUtils.showMessage(context.getString(R.string.str_doSomeThingFail), context.getApplicationContext());
                dialog.dismiss();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage(context.getString(R.string.str_doSomeThingFail), context.getApplicationContext());
                dialog.dismiss();
            }
        };
        // way selects which request NetworkTask sends, and both requests share one callback.
        // AGREE, or any value other than REFUSE, goes to the agree request.
        if (way == REFUSE) {//拒绝
            NetworkTask.getInstance().doRefuseNatiation(invitationId, responseCallback);
        } else {
            NetworkTask.getInstance().doAgreeNatiation(invitationId, responseCallback);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position stored in getView. It is resolved against the list as it
        // stands at click time.
        int position = (int) v.getTag();
        DocReceivedInvitationBean receivedInvitationBean = list.get(position);
        // Only btn_refuse and btn_accept get this listener in getView, so every view that is not
        // btn_refuse is treated as accept.
        if (v.getId() == R.id.btn_refuse) {
            doSomeThing(REFUSE, receivedInvitationBean.getId());
        } else {
            doSomeThing(AGREE, receivedInvitationBean.getId());
        }
    }
}
