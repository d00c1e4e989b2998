/*
 * Lets the signed-in user withdraw money from their balance to a bank card. On start the balance
 * is shown rounded to two places, and a background thread fetches the bank list. The main-thread
 * handler then fills the wheel items and two code/name maps, and only after that requests the
 * user's bound card, so that card's bank code can be shown as a name. The finish button validates
 * the form and sends the withdrawal, using the bank code looked up from the displayed bank name.
 * On success it subtracts the amount from the shown and shared balance, posts an event and closes.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.BankCardBean;
import com.meldenor.app2.json.bean.base.BankBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.wheelview.WheelView;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提现
 *
 */
public class DoctorWithDrawcashActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageButton ib_back;
    private RelativeLayout rl_select_bank;

    private EditText et_name;
    private EditText et_card_number;
    private TextView tv_bank;
    private EditText et_withdraw_money;
    private Button btn_finish;
    private Context context;
    private String bankName;
    private String name;
    private String card_number;
    private String withdraw_money;
    private TextView tv_money;
    /**
     * Balance left after a successful withdrawal: the displayed balance minus the amount. It is
     * written back into the shared doctor or broker bean.
     */
    private double surplus = 0;
    private String access_token;
    /**
     * Banks from the list request. This is assigned only in mHandler, so it stays null until that
     * response arrives.
     */
    private List<BankBean.Bank> bankList;
    /**
     * Bank names in server order, used as the wheel picker's items. The list is filled in mHandler
     * and is empty until the bank list arrives.
     */
    List<String> BANK;
    /**
     * Name last passed to the wheel's onSelected callback. The dialog's confirm button copies it
     * into tv_bank.
     */
    String bank;

    /**
     * Bank code to bank name, used to display the bank of the bound card fetched in
     * getBankCardList.
     */
    HashMap<String, String> bankMAp;
    /**
     * Bank name to bank code, used in mention to turn the text in tv_bank back into the code the
     * request sends. If a name appears twice in the list, the later code wins.
     */
    HashMap<String, String> reverseBankMAp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_withdrawal);
        // Views must be looked up before initView and initListener use them.
        findViewById();
        initView();
        initListener();
    }


    @Override
    protected void findViewById() {
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_bank = (TextView) this.findViewById(R.id.tv_bank);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        rl_select_bank = (RelativeLayout) findViewById(R.id.rl_select_bank);
        et_name = (EditText) findViewById(R.id.et_name);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
    }

    @Override
    protected void initView() {
        // 设置余额
        if ("2".equals(MyApplication.getInstance().loginType)) {
            // Balance rounded half-up to two decimals for display, e.g. 12.5 is shown as "12.50元".
            // mention later parses this text back after stripping the 元 suffix.
            BigDecimal value1 = new BigDecimal(MyApplication.getInstance().doctorBean.getBalance());
            value1 = value1.setScale(2, BigDecimal.ROUND_HALF_UP);
            tv_money.setText(value1.toString() + "元");
        } else {
            BigDecimal value1 = new BigDecimal(MyApplication.getInstance().brokersBean.getBalance());
            value1 = value1.setScale(2, BigDecimal.ROUND_HALF_UP);
            tv_money.setText(value1.toString() + "元");
        }


        // Both maps and BANK are created before getBankData starts its thread, because mHandler
        // fills them when the list arrives.
        bankMAp = new HashMap<>();
        reverseBankMAp = new HashMap<>();

        // Token read from shared preferences and sent with the bank list request.
        access_token = SPUtil.getString(this, "access_token");
        context = DoctorWithDrawcashActivity.this;

        if (bankList != null) {
            tv_bank.setText(bankList.get(0).getBank_name());
        }
        tv_title.setText(res.getString(R.string.str_withdrawcash));
        BANK = new ArrayList<String>();


        getBankData();

        et_withdraw_money.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");

                // Keeps at most two digits after the first dot by deleting the third decimal. Each
                // deletion triggers this watcher again, so pasting 1.2345 gives posDot 1 and
                // becomes 1.235 and then 1.23. A leading dot (posDot 0) is not trimmed.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
    }

    /**
     * Fetches the bank list off the main thread and reports to mHandler: GETBANK_SUCESS with the
     * list, or GETBANK_FAIL with a message. An empty list or any exception, including a JSON parse
     * error, counts as failure. Without a network only a toast is shown, so the bound-card lookup
     * never runs.
     */
    private void getBankData() {

        if (TUtils.getNetType(this) != 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The message is created outside the try so the catch branch can still fill it
                    // and send it.
                    Message msg = new Message();
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("access_token", access_token);
                        byte[] bt = HttpUtils.useHttpClientGetData(2, null, params,
                                "http://app.example/api/bank/list");
                        String str = new String(bt, "UTF-8");
                        LogUtil.i("tyy", str);
                        Gson gson = new Gson();
                        BankBean bankBean = gson.fromJson(str, BankBean.class);
                        if (bankBean.getData() != null && bankBean.getData().size() > 0) {
                            msg.obj = bankBean.getData();
                            msg.what = GETBANK_SUCESS;
                        } else {
                            msg.obj = "网络异常";
                            msg.what = GETBANK_FAIL;
                        }
                    } catch (Exception e) {
                        msg.obj = "网络异常";
                        msg.what = GETBANK_FAIL;
                        e.printStackTrace();
                    }
                    // Posting to mHandler moves list handling and view updates onto the main
                    // thread, where the handler was created with the activity.
                    mHandler.sendMessage(msg);
                }
            }).start();
        } else {
            ToastUtils.showMessage("未连接网络", DoctorWithDrawcashActivity.this);
        }

    }

    protected static final int GETBANK_SUCESS = 0;
    protected static final int GETBANK_FAIL = 1;
    /**
     * On success each bank is added to the wheel list and both maps, then the bound card is
     * requested. That request has to wait until here so bankMAp can translate its bank code.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETBANK_SUCESS:
                    bankList = (List<BankBean.Bank>) msg.obj;
                    for (BankBean.Bank bank : bankList) {
                        BANK.add(bank.getBank_name());
                        bankMAp.put(bank.getBank_code(), bank.getBank_name());
                        reverseBankMAp.put(bank.getBank_name(), bank.getBank_code());
                    }
                    getBankCardList();
                    break;
                case GETBANK_FAIL:
                    ToastUtils.showMessage(msg.obj.toString(), context);
                    break;
            }
        }
    };

    @Override
    protected void initListener() {

        ib_back.setOnClickListener(this);
        rl_select_bank.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_bank:
                // The picker is rebuilt on every tap with an offset of 2 and the first item
                // selected. If the bank list has not arrived yet, BANK is empty.
                final View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(BANK);
                wv.setSeletion(0);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        bank = item;
                    }
                });
                new AlertDialog.Builder(this)
                        .setTitle(Html.fromHtml("<font color='#22AC38'>选择银行</font>"))
                        .setView(outerView)
                        .setPositiveButton(Html.fromHtml("<font color='#22AC38'>确定</font>"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tv_bank.setText(bank);
                                    }
                                })
                        .show();
                break;
            case R.id.btn_finish:
                // The withdrawal is sent only when every field passes checkEmpty.
                if (checkEmpty())
                    mention();
                break;
            case R.id.ib_back:
                finish();
                break;
        }

    }


    /**
     * Copies the form into name, card_number, withdraw_money and bankName, which mention sends
     * later. It toasts the first failing rule in order: name, card number, bank, amount present,
     * amount at least 10, amount at most 5000. E.g. 9.99 fails the minimum, 5000 passes, 5000.01
     * fails.
     */
    private boolean checkEmpty() {
        boolean isOk = false;
        name = et_name.getText().toString().trim();
        card_number = et_card_number.getText().toString().trim();
        withdraw_money = et_withdraw_money.getText().toString().trim();
        bankName = tv_bank.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showMessage("收款人姓名不能为空", context);
        } else if (StringUtils.isEmpty(card_number)) {
            ToastUtils.showMessage("银行卡号不能为空", context);
        } else if (StringUtils.isEmpty(bankName)) {
            ToastUtils.showMessage("所在银行没有选择", context);
        } else if (StringUtils.isEmpty(withdraw_money) || ".".equals(withdraw_money)) {
            ToastUtils.showMessage("您还未输入提现金额", context);
        } else if (Double.parseDouble(withdraw_money) < 10) {
            ToastUtils.showMessage("提现金额不得少于10元", context);
        } else if (Double.parseDouble(withdraw_money) > 5000) {
            ToastUtils.showMessage("提现金额不得超过5000元", context);
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Requests the user's bound cards and prefills name, card number and bank from the first
     * entry. The bank text is the name found in bankMAp for the card's bank code. A failure status
     * is reported as no bound card.
     */
    private void getBankCardList() {
        if (TUtils.getNetType(this) != 0) {
            NetworkTask.getInstance().getBankCardList(
                    new ResponseCallback<List<BankCardBean>>(new TypeToken<JsonBean<List<BankCardBean>>>() {
                    }.getType()) {

                        @Override
                        public void onSuccess(List<BankCardBean> obj) {
                            BankCardBean bankCardBean = obj.get(0);
                            if (bankCardBean != null) {
                                et_name.setText("" + bankCardBean.getRealname());
                                et_card_number.setText("" + bankCardBean.getCard_number());
                                tv_bank.setText("" + bankMAp.get(bankCardBean.getBank_code()));
                            }
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage("服务器异常", getApplicationContext());
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            ToastUtils.showMessage("您还未绑定银行卡", getApplicationContext());
                        }
                    });
        } else {
            ToastUtils.showMessage("您还未连接网络", this);
        }

    }

    /**
     * 提现
     */
    private void mention() {
        // Opens a progress dialog, sends the fields captured by checkEmpty, and closes the dialog
        // in onRequestFinish.
        if (TUtils.getNetType(this) != 0) {
            ToastUtils.startProgressDialog(this, "正在处理中,请稍后...");
            NetworkTask.getInstance().mention(
                    name,
                    reverseBankMAp.get(bankName),
                    card_number,
                    withdraw_money,
                    new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
                    }.getType()) {

                        @Override
                        public void onSuccess(Object obj) {
                            ToastUtils.showMessage("提现已提交,5个工作日内会打到您的账户,请耐心等待", context);
                            // New balance is the displayed text with 元 removed minus the requested
                            // amount, e.g. 100.00 − 25.5 = 74.5. It is shown without the suffix
                            // and stored in the doctor bean when loginType is "2", otherwise in
                            // the broker bean.
                            surplus = new BigDecimal(tv_money.getText()
                                    .toString().trim().replace("元", ""))
                                    .subtract(new BigDecimal(withdraw_money)).doubleValue();
                            tv_money.setText(surplus + "");
                            if ("2".equals(MyApplication.getInstance().loginType)) {
                                if (MyApplication.getInstance().doctorBean != null)
                                    MyApplication.getInstance().doctorBean.setBalance(surplus);
                            } else {
                                if (MyApplication.getInstance().brokersBean != null)
                                    MyApplication.getInstance().brokersBean.setBalance(surplus);
                            }
                            // Posts the integer 111 on the default EventBus for any Integer
                            // subscribers before this screen closes.
                            EventBus.getDefault().post(111);
                            finish();
                        }

                        @Override
                        public void onRequestFinish() {
                            super.onRequestFinish();
                            // Closes the progress dialog opened before the request.
                            ToastUtils.stopProgressDialog();
                        }

                        @Override
                        public void onRequestFail() {
                            ToastUtils.showMessage("服务器异常", context);
                        }

                        @Override
                        public void onFail(String status, String msg) {
                            ToastUtils.showMessage(msg, context);
                        }
                    });
        } else {
            ToastUtils.showMessage("您还未连接网络", context);
        }
    }


}
