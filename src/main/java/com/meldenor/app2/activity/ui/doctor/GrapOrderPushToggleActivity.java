/*
 * Lets the doctor switch push notifications for grabbed orders on or off. Status 0 means open and
 * 1 means closed. The starting state comes from the cached doctorBean.push_on. Tapping an option
 * POSTs the new value with the access token and doctor id. Only after the server confirms does the
 * screen move the check mark, update the cached value and post the integer 131 on the default
 * EventBus. The onSetting flag blocks further requests while one is pending, and each of the three
 * callbacks clears it.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ParseResponse;
import com.meldenor.app2.json.bean.BaseParseBean;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class GrapOrderPushToggleActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvOpen;
    private TextView tvClose;
    private Drawable drawableChecked;
    /**
     * Holds -1 until initViews loads the cached value. After that it holds the status whose option
     * carries the check mark.
     */
    private int currentOpenStatus = -1;
    /**
     * Any tap is ignored while this is true.
     */
    private boolean onSetting; // 是否正在设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grap_order_set_push_toggle);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.grap_order_push_toggle_setting);
        findViewById(R.id.ib_back).setOnClickListener(this);
        tvOpen = (TextView) findViewById(R.id.tv_open);
        tvClose = (TextView) findViewById(R.id.tv_close);
        tvOpen.setOnClickListener(this);
        tvClose.setOnClickListener(this);

        // Bounds must be set explicitly, because setCompoundDrawables draws nothing for a drawable
        // without bounds. The drawable's minimum size is used here.
        drawableChecked = getResources().getDrawable(R.drawable.checkbox_24);
        drawableChecked.setBounds(0, 0, drawableChecked.getMinimumWidth(), drawableChecked.getMinimumHeight());
        // Reads the status cached on the application's doctorBean, so this screen reflects
        // whatever was last confirmed.
        currentOpenStatus = MyApplication.getInstance().doctorBean.push_on;
        openStatusChanged(currentOpenStatus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_open:
            // Open sends 0 and Close sends 1, matching the values tested in openStatusChanged.
            openOrClosePush(0);
            break;
        case R.id.tv_close:
            openOrClosePush(1);
            break;
        case R.id.ib_back:
            finish();
            break;
        default:
            break;
        }
    }

    private void openOrClosePush(final int openOrClose) {
        // Skips the request when the tapped option is already current, for example tapping Open
        // while the status is 0, or when an earlier request has not returned. This prevents
        // duplicate POSTs.
        if (currentOpenStatus == openOrClose || onSetting) {
            return;
        }
        onSetting = true;
        String url = NetworkTask.buildURL("/api/fast/push-on").toString();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        param.put("doctor_id", String.valueOf(MyApplication.getInstance().doctorBean.getId()));
        param.put("push_on", String.valueOf(openOrClose));
        // The progress dialog opened here is stopped in each callback.
        ToastUtils.startProgressDialog(GrapOrderPushToggleActivity.this, getResources().getString(R.string.please_wait));
        NetworkTask.getInstance().doPost(url, param, new ParseResponse<BaseParseBean>(BaseParseBean.class) {

            @Override
            public void onFail(String status, String msg) {
                ToastUtils.stopProgressDialog();
                // A null server message is shown as an empty toast. The status stays unchanged, so
                // the user can tap again.
                ToastUtils.showMessage(msg == null ? "" : msg, GrapOrderPushToggleActivity.this);
                onSetting = false;
            }

            @Override
            public void onRequestFail() {
                ToastUtils.stopProgressDialog();
                ToastUtils.showMessage(GrapOrderPushToggleActivity.this.getResources().getString(R.string.net_work_error), GrapOrderPushToggleActivity.this);
                onSetting = false;
            }

            @Override
            public void success(BaseParseBean baseParseBean) {
                ToastUtils.stopProgressDialog();
                // The check mark moves and the cached push_on changes only on success, so the
                // screen and the cache always show the last confirmed value.
                openStatusChanged(openOrClose);
                onSetting = false;
                MyApplication.getInstance().doctorBean.push_on = openOrClose;
                // Posts the Integer 131 to the default EventBus so that other subscribers can
                // react to the change.
                EventBus.getDefault().post(131);
            }
        });

    }

    private void openStatusChanged(int openOrClose) {
        // At most one option shows the check mark. A value other than 0 or 1, such as -1, leaves
        // both options unchecked.
        tvOpen.setCompoundDrawables(null, null, openOrClose == 0 ? drawableChecked : null, null);
        tvClose.setCompoundDrawables(null, null, openOrClose == 1 ? drawableChecked : null, null);
        currentOpenStatus = openOrClose;
    }
}
