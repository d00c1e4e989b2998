/*
 * Lets a doctor set the price of a ServiceBean passed in the intent, plus a frequency unit for
 * service id 0, and saves it to the server. For service ids 3 and 7 the price cannot be typed.
 * Tapping the price row fetches a list of allowed prices once from /api/doctor/set-price and shows
 * it in a wheel dialog. Other services use a free edit field. The confirm button validates the
 * text, writes price and unit into serviceBean and sends it with updateDoctorService. The activity
 * stays registered on the default EventBus from onCreate to onDestroy, so any ServiceBean posted
 * there replaces the edited one and refreshes the views.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpRequest;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ParseResponse;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.ServicePriceAreaUnitBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.SelectFrequencyunitDialog;
import com.meldenor.app2.widget.dialog.WheelListAlertDialog;
import com.meldenor.app2.yjk.utils.compartor.AppUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

public class PriceActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layout_frequencyunit;
    private TextView tv_frequencyunit;
    private TextView tv_mony;
    private EditText et_money;
    private ImageButton ib_back;
    private ServiceBean serviceBean;
    /**
     * Price text picked by check(), from tv_mony or else from et_money; it is parsed into the bean
     * only after check() returns true.
     */
    private String strMony;
    private View line_frequencyunit;
    TextView ib_ok;
    private DoctorBean doctorBean;
    private RelativeLayout rlEditText;
    /**
     * True when the service id is 3 or 7. In that case the price comes from the server-supplied
     * list shown in the read-only tv_mony instead of the editable et_money.
     */
    private boolean isSetNotFreeControlPrice;
    private TextView tv_title;
    private SelectFrequencyunitDialog selectFrequencyunitDialog;
    /**
     * Pending save request, kept so that a new save or onDestroy can cancel it.
     */
    private HttpRequest httpRequest;
    /**
     * Consumes a back key event whose repeat count is 0. Together with
     * setCanceledOnTouchOutside(false), this stops the frequency unit dialog from closing on back
     * or on a touch outside it.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };
    /**
     * Allowed prices from the server. It stays null until a non-empty list arrives, so after a
     * failed or empty fetch the next tap requests the list again.
     */
    public ArrayList<String> priceList;
    /**
     * Index last picked in the wheel dialog, starting at 0, so the dialog reopens on the previous
     * choice.
     */
    private int currentSelectedPriceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.layout_edit_price);
        // Intent data must be read before findViewById, because findViewById uses serviceBean to
        // decide which price view is visible. initViewInfo, which runs afterwards, also needs a
        // non-null serviceBean.
        this.getIntentData();
        this.findViewById();
        this.initView();
        this.initListener();
        this.initViewInfo();
    }

    @Override
    protected void findViewById() {
        ib_ok = (TextView) this.findViewById(R.id.ib_ok);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_mony = (TextView) this.findViewById(R.id.tv_mony);
        et_money = (EditText) this.findViewById(R.id.et_mony);
        ib_back = (ImageButton) this.findViewById(R.id.ib_back);
        layout_frequencyunit = (RelativeLayout) this.findViewById(R.id.layout_frequencyunit);
        tv_frequencyunit = (TextView) this.findViewById(R.id.tv_frequencyunit);
        line_frequencyunit = findViewById(R.id.line_frequencyunit);
        rlEditText = (RelativeLayout) this.findViewById(R.id.rl_EditText);
        // Example: service id 7 shows tv_mony and hides et_money, while service id 2 does the
        // opposite. A null serviceBean counts as free pricing.
        isSetNotFreeControlPrice = serviceBean != null && (serviceBean.getService_id() == 3 || serviceBean.getService_id() == 7);
        tv_mony.setVisibility(isSetNotFreeControlPrice?View.VISIBLE:View.GONE);
        et_money.setVisibility(isSetNotFreeControlPrice?View.GONE:View.VISIBLE);
    }

    @Override
    protected void initView() {
        tv_title.setText(getString(R.string.str_setprice));
        ib_ok.setVisibility(View.VISIBLE);
    }

    public void getIntentData() {
        if (this.getIntent() != null) {
            serviceBean = (ServiceBean) this.getIntent().getSerializableExtra("serviceBean");
            doctorBean = (DoctorBean) this.getIntent().getSerializableExtra("doctorBean");
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        ib_ok.setOnClickListener(this);
        layout_frequencyunit.setOnClickListener(this);
        rlEditText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                this.finish();
                break;
            case R.id.rl_EditText:
                //修改老师可调控价格
                if(isSetNotFreeControlPrice){
                    // The first tap fetches the list and opens the dialog on success; later taps
                    // reuse the cached list.
                    if(null == priceList){
                        getEditAblePriceArea();
                    }else{
                        showPriceDalog();
                    }
                }else {
                    et_money.setFocusable(true);
                }
                break;
            case R.id.layout_frequencyunit:
                // A new dialog is built on each tap. A tag of "自定义" opens
                // UpdateServiceNameActivity to enter a custom unit; any other tag is copied
                // straight into tv_frequencyunit.
                selectFrequencyunitDialog = new SelectFrequencyunitDialog(this, R.style.MyDialog_backEnable2, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String str = (String) v.getTag();
                        if (str.equals("自定义")) {
                            Intent intent = new Intent(PriceActivity.this, UpdateServiceNameActivity.class);
                            intent.putExtra("type", UpdateServiceNameActivity.FREQUENCYUNIT);
                            intent.putExtra("title", "自定义");
                            intent.putExtra("serviceBean", serviceBean);
                            startActivity(intent);
                        } else {
                            tv_frequencyunit.setText(str);
                        }
                    }
                });
                selectFrequencyunitDialog.setOnKeyListener(keylistener);
                selectFrequencyunitDialog.setCanceledOnTouchOutside(false);
                selectFrequencyunitDialog.show();
                break;
            case R.id.ib_ok:
                // The keyboard is only used in the editable mode, so it is hidden only there.
                if(!isSetNotFreeControlPrice){
                    AppUtil.hideSoftInput(v, this);
                }
                if (this.check()) {
                    // check() has already limited strMony to at most 9999999, which fits in an
                    // int.
                    serviceBean.setPrice(Integer.parseInt(strMony));
                    // The placeholder text "未设置" is stored as an empty unit, not as a literal
                    // unit.
                    serviceBean.setUnit(tv_frequencyunit.getText().toString().trim().equals("未设置") ? ""
                            : tv_frequencyunit.getText().toString().trim());
                    saveData();
                }
                break;
        }
    }

    /**
     * 显示老师可调节价格
     */
    private void showPriceDalog() {
        // Selecting a row copies that price string into tv_mony, where check() later reads it, and
        // remembers the row index for the next opening.
        new WheelListAlertDialog<String>(this,priceList, currentSelectedPriceItem, new WheelListAlertDialog.IItemSelectedListener() {
            @Override
            public void onSelected(int position) {
                tv_mony.setText(priceList.get(position));
                currentSelectedPriceItem = position;
            }
        }).show();
    }

    /**
     * 获得可修改的价格区间
     */
    private void getEditAblePriceArea() {
        // Posts the access token and the doctor's id. Each of the three callbacks stops the
        // progress dialog started below.
        String url = NetworkTask.buildURL("/api/doctor/set-price").toString();
        HashMap<String, String> param = new HashMap<>();
        param.put("access_token", MyApplication.getInstance().loginBean.getAccess_token());
        param.put("doctor_id", String.valueOf(doctorBean.getId()));
        ToastUtils.startProgressDialog(this, getResources().getString(R.string.please_wait));
        NetworkTask.getInstance().doPost(url, param, new ParseResponse<ServicePriceAreaUnitBean>(ServicePriceAreaUnitBean.class) {
            @Override
            public void onFail(String status, String msg) {
                ToastUtils.stopProgressDialog();
                ToastUtils.showMessage(msg == null ? "" : msg, PriceActivity.this);
            }

            @Override
            public void onRequestFail() {
                ToastUtils.stopProgressDialog();
                ToastUtils.showMessage(getResources().getString(R.string.net_work_error), PriceActivity.this);
            }

            @Override
            public void success(ServicePriceAreaUnitBean baseParseBean) {
                ToastUtils.stopProgressDialog();
                // A null data object, a null list or an empty list is ignored silently: no dialog
                // opens and priceList stays null.
                if (baseParseBean.data != null && baseParseBean.data.price != null && !baseParseBean.data.price.isEmpty()) {
                    priceList = baseParseBean.data.price;
                    showPriceDalog();
                }

            }
        });
    }

    /**
     * EventBus calls this on the main thread for each posted ServiceBean. That includes the bean
     * this activity posts itself after a successful save, just before it finishes.
     */
    public void onEventMainThread(ServiceBean serviceBean) {
        this.serviceBean = serviceBean;
        initViewInfo();
    }

    private void initViewInfo() {
        // Shows the bean's price in whichever view is visible; in edit mode the cursor is moved to
        // the end of the text.
        if(isSetNotFreeControlPrice){
            tv_mony.setText(serviceBean.getPrice() + "");
        }else{
            et_money.setText(serviceBean.getPrice() + "");
            et_money.setSelection(et_money.getText().toString().length());
        }
        // Only service id 0 shows the frequency unit row and its divider line.
        if(serviceBean.getService_id()==0){
        	layout_frequencyunit.setVisibility(View.VISIBLE);
        	line_frequencyunit.setVisibility(View.VISIBLE);
        }else{
        	layout_frequencyunit.setVisibility(View.GONE);
        	line_frequencyunit.setVisibility(View.GONE);
        }
        // An empty or missing unit shows the str_notSet string instead.
        if(!StringUtils.isEmpty(serviceBean.getUnit())){
            tv_frequencyunit.setText(serviceBean.getUnit());
        }else{
        	tv_frequencyunit.setText(getString(R.string.str_notSet));
        }
    }

    private void saveData() {
        // The progress dialog opens before the connectivity check. The offline branch must
        // therefore stop it itself, while in the online branch onRequestFinish stops it.
        ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
        // A network type of 0 is handled as no connection.
        if (TUtils.getNetType(getApplicationContext()) != 0) {
            // A save still in flight is cancelled before a new one is started.
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().updateDoctorService(serviceBean, MyApplication.getInstance().loginBean.getAccess_token(), new ResponseCallback<ServiceBean>(new TypeToken<JsonBean<ServiceBean>>() {
            }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    ToastUtils.stopProgressDialog();
                }

                @Override
                public void onFail(String status, String msg) {

                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? PriceActivity.this.getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage("服务器异常", getApplicationContext());
                }

                @Override
                public void onSuccess(ServiceBean obj) {
                    ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                    // Posts the server's updated bean and the integer 103 on the default bus
                    // before closing the screen.
                    EventBus.getDefault().post(obj);
                    EventBus.getDefault().post(103);
                    finish();
                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            ToastUtils.stopProgressDialog();
        }
    }

    /**
     * Returns true only for a non-empty price that is not above 9999999; each failure shows its
     * own toast. Example: "10000000" compares greater than 9999999 and is rejected, while
     * "9999999" passes.
     */
    public boolean check() {
        boolean flag = false;
        // tv_mony is read first and et_money only when tv_mony is empty, so in list mode the
        // chosen price wins.
        strMony = tv_mony.getText().toString().trim();
        if (TextUtils.isEmpty(strMony)) {
            strMony = et_money.getText().toString().trim();
        }
        if ("".equals(strMony)) {
            ToastUtils.showMessage("价格不能为空", getApplicationContext());
        } else if (new BigInteger(strMony).compareTo(BigInteger.valueOf(9999999)) > 0) {
            ToastUtils.showMessage("充值金额不允许超出9999999元", getApplicationContext());
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending save and unregisters from EventBus, matching the registration in
        // onCreate.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        EventBus.getDefault().unregister(this);
    }


}
