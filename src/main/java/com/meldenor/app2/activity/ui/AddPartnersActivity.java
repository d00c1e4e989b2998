/*
 * Screen where a name and a mobile number are typed or picked from the phone's contacts, then sent
 * to the server either to add a partner to a service or to add a clinic administrator, depending
 * on the type extra. onCreate binds the views, reads the extras and wires the clicks. The confirm
 * button hides the keyboard, runs check, and then calls addPartners or addAdmin. When the server
 * rejects the person, an alert offers to fetch an invite link, and the link's id is built into a
 * message handed to ShareDialog.
 */
package com.meldenor.app2.activity.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ClinicBean;
import com.meldenor.app2.json.bean.InviteLinkBean;
import com.meldenor.app2.json.bean.PartnerBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.dialog.PhoneDialog;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加合作人及添加服务机构管理员页
 *
 */
public class AddPartnersActivity extends BaseActivity implements OnClickListener {

    /**
     * Values of the type extra: EDITSERVICE adds a partner to serviceBean's service, and
     * CLINICMANAGE adds an administrator to the clinic held in MyApplication.
     */
    public static final int EDITSERVICE = 0;
    public static final int CLINICMANAGE = 1;
    private TextView tv_right;
    private TextView tv_left;
    private EditText et_name;
    private EditText et_number;
    private FButton btn_ok;
    private Button btn_help;

    private int type;
    private String title;
    private ServiceBean serviceBean;
    private List<PartnerBean> list = new ArrayList<PartnerBean>();
    /**
     * Column order matters: onActivityResult reads the name at index 0 and the number at index 1.
     */
    private String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
    /**
     * Reused for every contact pick and cleared before it is refilled.
     */
    private List<String> phoneList = new ArrayList<String>();
    private ImageButton ib_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addpartners);
        // Order matters: views must be bound before initView reads the extras and touches the
        // title and the help button, and listeners are attached last.
        findViewById();
        initView();
        initListener();
    }
    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        btn_ok = (FButton) findViewById(R.id.btn_ok);
        et_name = (EditText) findViewById(R.id.et_name);
        et_number = (EditText) findViewById(R.id.et_number);
        btn_help = (Button) findViewById(R.id.btn_help);
    }
    @Override
    protected void initView() {
        tv_left.setVisibility(View.GONE);
        ib_back.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.str_txl));
        getIntentData();
    }
    /**
     * 获取其他页面传递的数据
     */
    public void getIntentData() {
        if (getIntent() != null) {
            // Without the extra, type defaults to EDITSERVICE, the partner flow.
            type = getIntent().getIntExtra("type", EDITSERVICE);
            title = getIntent().getStringExtra("title");
            switch (type) {
                case EDITSERVICE://机构编辑服务 添加合作人
                    // Replaces the empty initial list with the partners passed in, which
                    // addPartners uses for its duplicate check; serviceBean supplies the ids sent
                    // with partner requests.
                    list = (List<PartnerBean>) getIntent().getSerializableExtra("list");
                    serviceBean = (ServiceBean) getIntent().getSerializableExtra("serviceBean");
                    break;

                case CLINICMANAGE://机构
                    // The help button is hidden in the administrator flow.
                    btn_help.setVisibility(View.GONE);
                    break;
            }
        }
        // A missing or empty title extra falls back to the default add-partners string.
        if(StringUtils.isEmpty(title)) {
            tv_title.setText(getString(R.string.str_addPartners));
        } else {
            tv_title.setText(title);
        }
    }
    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.btn_help:
                Intent it = new Intent(this, PubWebViewActivity.class);
                it.putExtra("title", getString(R.string.str_divideintohelp));
                it.putExtra("url", "http://app.clinic-app.example/help/add-friend");
                startActivity(it);
                break;

            case R.id.btn_ok:
                // The keyboard is hidden first; an invalid form stops after check's toast, and a
                // type other than the two constants does nothing.
                hintKb();
                if(check()) {
                    switch (type) {
                        case EDITSERVICE://机构编辑服务添加合作人
                            addPartners();
                            break;
                        case CLINICMANAGE://机构，添加管理员
                            addAdmin();
                            break;
                    }
                }

                break;

            case R.id.tv_right:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                // Request code 100 must match the check in onActivityResult, which reads the
                // picked contact.
                startActivityForResult(intent, 100);
                break;
        }
    }
    /**
     * 添加管理员
     */
    private void addAdmin() {
        ToastUtils.startProgressDialog(this, "正在处理,请稍后...");
        // Sends the id of the application-wide clinicBean with the trimmed name and number; the
        // ToastUtils progress started above is stopped in onRequestFinish.
        NetworkTask.getInstance().addManager("" + MyApplication.getInstance().clinicBean.getId(), et_name.getText().toString().trim(), et_number.getText().toString().trim(), new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
        }.getType()) {

            @Override
            public void onSuccess(Object object) {
                ToastUtils.showMessage("邀请成功", AddPartnersActivity.this);
                // Adds one to the admin count held on the shared clinicBean, then posts the
                // integer 105 on the default EventBus and closes the screen.
                MyApplication.getInstance().clinicBean.setAdmin_count(MyApplication.getInstance().clinicBean.getAdmin_count() + 1);
                EventBus.getDefault().post(105);
                finish();
            }

            @Override
            public void onRequestFail() {
                ToastUtils.showMessage("服务器异常", AddPartnersActivity.this);
            }

            @Override
            public void onFail(String status, String msg) {
                // Only a failure message equal to one fixed server text opens the invite alert,
                // and any other message is toasted; showDialog here resolves to the override
                // below, not the base progress dialog.
                if ("管理员不存在".equals(msg)) {
                    showDialog();
                } else {
                    ToastUtils.showMessage(msg, AddPartnersActivity.this);
                }
            }

            @Override
            public void onRequestFinish() {
                super.onRequestFinish();
                ToastUtils.stopProgressDialog();
            }
        });

    }

    @Override
    public void showDialog() {
        IOSAlertDialog alertDialog = new IOSAlertDialog(this);
        alertDialog.setShowMsg(false);
        alertDialog.setPrompt_content_value("您输入的管理员尚未注册,无法被邀请到您的云诊所当管理员," + "赶快向TA发送您的邀请信息吧!");
        alertDialog.builder().setMsg("")
                .setPositiveButton(getString(R.string.str_help), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button fetches the administrator invite link; the negative
                        // listener does nothing itself.
                        getAdminInviteLink();
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 得到添加管理员的分享链接
     */
    private void getAdminInviteLink() {
        ToastUtils.startProgressDialog(this, "正在处理,请稍候...");
        ClinicBean clinicBean = MyApplication.getInstance().clinicBean;
        // Sends the same clinic id, name and number as addAdmin did.
        NetworkTask.getInstance().getInviteAdmin("" + clinicBean.getId(),
                et_name.getText().toString().trim(),
                et_number.getText().toString().trim(),
                new ResponseCallback<InviteLinkBean>(new TypeToken<InviteLinkBean>() {
                }.getType()) {
                    @Override
                    public void onSuccess(InviteLinkBean obj) {
                        // The returned id is appended to a preview address to form the share text,
                        // which starts with the current broker's realname from brokersBean.
                        String shareContent = MyApplication.getInstance().brokersBean.getRealname()+"在义大夫开设了一家云诊所，正在邀请您成为云诊所管理员。查看详情：http://app.clinic-app.example/api/preview/invite/invite-admin/"+obj.getId()+"【义大夫】";
                        share(shareContent);
                    }
                    @Override
                    public void onFail(String status, String msg) {
                        ToastUtils.showMessage("" + msg, AddPartnersActivity.this);
                    }

                    @Override
                    public void onRequestFail() {
                        ToastUtils.showMessage("服务器异常", AddPartnersActivity.this);
                    }

                    @Override
                    public void onRequestFinish() {
                        ToastUtils.stopProgressDialog();
                        super.onRequestFinish();
                    }
                });
    }
    /**
     * 检测数据
     * @return 检测结果
     */
    private boolean check() {
        // Checks run in order: empty name, then empty number, then StringUtils.isHandset. The
        // first failure toasts and returns false.
        String name = et_name.getText().toString().trim();
        String number = et_number.getText().toString().trim();

        if(StringUtils.isEmpty(name)) {
            ToastUtils.showMessage("姓名不能为空", this);
            return false;
        } else if(StringUtils.isEmpty(number)) {
            ToastUtils.showMessage("手机号码不能为空", this);
            return false;
        } else if(!StringUtils.isHandset(number)) {
            ToastUtils.showMessage("手机号码不合法", this);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hintKb() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard from the window of the focused view only while the input method
        // is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 编辑服务添加合作人
     */
    private void addPartners() {
        // Uses BaseActivity's progress dialog, because the String overload is not overridden; each
        // early return below dismisses it itself, since no request is made on those paths.
        showDialog("正在处理，请稍后...");
        // A zero from TUtils.getNetType aborts with a toast before any request is sent.
        if(TUtils.getNetType(getApplicationContext()) == 0) {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            disMissDialog();
            return;
        }

        // A partner counts as a duplicate only when both realname and mobile match the typed
        // values. For example, the same name with a different number passes this check.
        for(int i=0; i<list.size(); i++) {
            if(et_name.getText().toString().trim().equals(list.get(i).getRealname()) && et_number.getText().toString().trim().equals(list.get(i).getMobile())) {
                ToastUtils.showMessage("合伙人已存在", this);
                disMissDialog();
                return;
            }
        }

        // Cancels any earlier request, so httpRequest tracks only this one, which onDestroy can
        // then cancel.
        if(httpRequest != null)
            httpRequest.cancel();

        httpRequest = NetworkTask.getInstance().
                addPartners(
                        "" + serviceBean.getId(),
                        et_name.getText().toString().trim(),
                        et_number.getText().toString().trim(),
                        new ResponseCallback<PartnerBean>(new TypeToken<JsonBean<PartnerBean>>(){}.getType()) {
                            @Override
                            public void onRequestFinish() {
                                super.onRequestFinish();
                                // The progress dialog is closed in onRequestFinish rather than in
                                // each outcome callback.
                                disMissDialog();
                            }

                            @Override
                            public void onFail(String status, String msg) {
                                if(msg != null && msg.indexOf("不存在") > 0) {
                                    // When indexOf finds the fixed text past index 0, the invite
                                    // prompt opens; otherwise the message is toasted, with a stock
                                    // failure string when it is empty.
                                    showQuitDialog();
                                } else {
                                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                                }
                            }

                            @Override
                            public void onRequestFail() {
                                ToastUtils.showMessage("服务器异常", getApplicationContext());
                            }

                            @Override
                            public void onSuccess(PartnerBean obj) {
                                ToastUtils.showMessage(getString(R.string.str_doSomeThingSuccess), getApplicationContext());
                                // On success the fields are cleared and the screen stays open, so
                                // another partner can be entered at once.
                                et_name.setText("");
                                et_number.setText("");
                                // Posts the integer 102 on the default EventBus for subscribers
                                // elsewhere.
                                EventBus.getDefault().post(102);
                            }
                        }
                );
    }

    /**
     * Same alert layout as showDialog, but its positive button requests the partner invite link
     * through getInviteLink.
     */
    public void showQuitDialog() {
        IOSAlertDialog alertDialog = new IOSAlertDialog(this);
        alertDialog.setShowMsg(false);
        alertDialog.setPrompt_content_value("您输入的合作伙伴尚未注册，无法被邀请到您" +
                "的云诊所，赶快向TA发送您的邀请信息吧！");
        alertDialog.builder()
            .setMsg("")
                .setPositiveButton(getString(R.string.str_help), new OnClickListener() {
            @Override
            public void onClick(View v) {
                getInviteLink();
            }
        }).setNegativeButton(getString(R.string.str_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
    /**
     * 分享
     */
    private void share(String content) {
        // The two arrays are parallel, so each index pairs an icon with its title in the share
        // dialog.
        int[] pics = new int[] { R.drawable.weixin, R.drawable.sms, R.drawable.qq };
        int[] titles = new int[] { R.string.share_weixin_hy, R.string.share_sms, R.string.share_QQ };
        ShareDialog share = new ShareDialog(this, pics, titles, content,"");
        // The typed number is handed to the dialog along with the share text.
        share.setPhoneNumber(et_number.getText().toString().trim());
        share.show();
    }
    /**
     * 得到邀请链接
     */
    private void getInviteLink() {
        ToastUtils.startProgressDialog(this, "正在处理，请稍后...");
        // Same offline check as addPartners, but it stops the ToastUtils progress instead of the
        // base dialog.
        if(TUtils.getNetType(getApplicationContext()) == 0) {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            ToastUtils.stopProgressDialog();
            return;
        }

        if(httpRequest != null)
            httpRequest.cancel();

        // Sends the service's clinic id, the literal "2" and the service id; serviceBean is set
        // only in the EDITSERVICE branch of getIntentData.
        httpRequest = NetworkTask.getInstance()
                .getInviteLink("" + serviceBean.getClinic_id(), "2", "" + serviceBean.getId(),
                        new ResponseCallback<InviteLinkBean>(new TypeToken<JsonBean<InviteLinkBean>>(){}.getType()) {

                            @Override
                            public void onRequestFinish() {
                                super.onRequestFinish();
                                ToastUtils.stopProgressDialog();
                            }

                            @Override
                            public void onFail(String status, String msg) {
                                ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_doSomeThingFail) : msg, getApplicationContext());
                            }

                            @Override
                            public void onRequestFail() {
                                ToastUtils.showMessage("服务器异常", getApplicationContext());
                            }

                            @Override
                            public void onSuccess(InviteLinkBean obj) {
                                // The returned id is appended to a partner preview address,
                                // prefixed with the broker's realname, and the result is passed to
                                // share.
                                String shareContent = MyApplication.getInstance().brokersBean.getRealname()+"在义大夫开设一家云诊所，正在邀请您加盟。查看详情：http://app.clinic-app.example/preview/invite/invite-partner/"+obj.getId()+"（义大夫）";
                                share(shareContent);
                            }
                        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the contact pick started with request code 100, and only when a result
        // intent came back.
        if(requestCode == 100 && data != null) {
            Uri uri = data.getData();
            // The picked contact URI ends in the contact id, which parseId reads in order to
            // select that contact's phone rows.
            long ID = ContentUris.parseId(uri);
            String selection = Phone.CONTACT_ID + " = ?";
            String[] selectionArgs = new String[]{"" + ID};
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, selection, selectionArgs, null);
            String displayName = "";
            String number = "";
            // With several numbers, every number is collected and the name field takes the last
            // row's name. A single row fills both fields, and no rows leave both fields untouched.
            if(cursor.getCount() > 1) {//一个人有多个号码
                phoneList.clear();
                while(cursor.moveToNext()) {
                    displayName = "" + cursor.getString(0);
                    number = "" + cursor.getString(1);
                    phoneList.add(number);
                }
                ///显示对话框，选择手机号码
                et_name.setText(displayName);
                // The user picks one of the collected numbers in PhoneDialog, which is given
                // et_number.
                showPhoneListDialog(phoneList);
            } else if(cursor.moveToFirst()) {//只有一个手机号
                displayName = "" + cursor.getString(0);
                number = "" + cursor.getString(1);
                et_name.setText(displayName);
                // Spaces are stripped only in this single-number case.
                et_number.setText(number.replace(" ", ""));
            }
            cursor.close();
        }
    }

    private void showPhoneListDialog(final List<String> phoneList) {
        // Made non-cancelable, so the back key cannot dismiss it without a choice being made.
        PhoneDialog phoneDialog = new PhoneDialog(this, R.style.MyDialog_backEnable2, phoneList, et_number);
        phoneDialog.setCancelable(false);
        phoneDialog.show();
    }

}
