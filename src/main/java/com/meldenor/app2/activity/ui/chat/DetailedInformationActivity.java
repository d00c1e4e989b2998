/*
 * Shows one contact's avatar, name and phone number, and runs one action picked by the "type"
 * extra: accept a friend invitation, send a message (the button does nothing), share an invitation
 * text, or request a friend by mobile number. onCreate binds the views and reads the login role to
 * get the current user id. Then getIntentData sets up the layout and, when accepting, resolves the
 * chat username and the conversation. The operation button switches on the same type. Accepting
 * calls the server and then sends a greeting chat message, and a successful send goes through
 * MyHandler to delete the conversation for that username. The two server calls share the inherited
 * httpRequest slot, so starting one cancels any request still pending.
 */
package com.meldenor.app2.activity.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.FriendInvitationBean;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.ServiceMobileCommunicationBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 通讯录详细信息
 */
public class DetailedInformationActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DetailedInformationActivity";


    /**
     * Read from the "avatar" extra in getIntentData and attached as the head image of the greeting
     * message. It is null when the extra is absent, which sendText turns into an empty string.
     */
    private String avatar = "";


    /**
     * Set only by onConversationInit, which runs only when accepting an invitation outside a
     * chatroom. Otherwise it stays null and sendText skips adding the message locally.
     */
    private EMConversation conversation;


    /**
     * 接受邀请
     */
    public static final int ACCEPTINGINVITATIONS = 0;
    /**
     * 发消息
     */
    public static final int SENDMESSAGE = 1;
    /**
     * 发送邀请
     */
    public static final int SENDINVITATION = 2;

    /**
     * 添加好友
     */
    public static final int ADDFRIENDS = 3;

    /**
     * 几种聊天类型
     */
    public static final int CHATTYPE_SINGLE = 1;
    /**
     * These values match the "chatType" extra, which defaults to CHATTYPE_SINGLE. sendText sets a
     * chat type only for 2 and 3, so any other value is sent with the default chat type of a new
     * message.
     */
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;


    private ImageButton ib_back;
    private TextView tv_title;
    private FButton btn_operation;

    private LinearLayout layout_message;
    private LinearLayout layout_doctorinfo;
    private LinearLayout layout_prompt;

    private TextView tv_message;
    private EditText et_remark;

    private CircleImageView img_head;
    private TextView tv_associator_name;
    private TextView tv_phone;
    private TextView tv_str_hospital;
    private TextView tv_treatmentcourse;
    private TextView tv_professional;


    /**
     * Mode taken from the intent (default ACCEPTINGINVITATIONS). Both getIntentData and onClick
     * switch on it, so a value outside 0..3 leaves the layout as inflated and makes the button do
     * nothing.
     */
    private int type;
    private String title;
    /**
     * Id of the logged-in user. It is compared with the invitation's user_id to decide which side
     * of the invitation is the other person.
     */
    private int userId;
    private Intent intent;

    private ServiceMobileCommunicationBean serviceMobileCommunicationBean;
    private FriendInvitationBean friendInvitationBean;
    private MemberBean memberBean;

    /**
     * Created in onCreate on the main thread, so the send callback's success message is handled on
     * that thread's looper.
     */
    private MyHandler mHandler;
    // 关联的用户的环信username
    private String toChatUsername = "";
    private int chatType;

    /**
     * Handles only what == 0, which sendText's success callback posts. It then deletes the
     * conversation stored under the current toChatUsername, so the value read is the one at
     * handling time, not at send time.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            msg.getData();
            switch (msg.what) {

                case 0:
                    LogUtil.i("添加好友发送消息：", "Success");
                    delMessage(toChatUsername);
                    break;
            }
            super.handleMessage(msg);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detailedinformation);
        // Order matters: the handler and views must exist before initView, because getIntentData
        // writes to the views, and listeners are attached last.
        mHandler = new MyHandler();
        findViewById();
        initView();
        initListener();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the keyboard opened for the remark field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_remark.getWindowToken(), 0);
        return super.onTouchEvent(event);

    }


    @Override
    protected void findViewById() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_operation = (FButton) findViewById(R.id.btn_operation);

        layout_message = (LinearLayout) findViewById(R.id.layout_message);
        layout_doctorinfo = (LinearLayout) findViewById(R.id.layout_doctorinfo);
        layout_prompt = (LinearLayout) findViewById(R.id.layout_prompt);

        et_remark = (EditText) findViewById(R.id.et_remark);

        img_head = (CircleImageView) findViewById(R.id.img_associatorHead);
        tv_associator_name = (TextView) findViewById(R.id.tv_associator_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_str_hospital = (TextView) findViewById(R.id.tv_str_hospital);
        tv_treatmentcourse = (TextView) findViewById(R.id.tv_treatmentcourse);
        tv_professional = (TextView) findViewById(R.id.tv_professional);


    }

    @Override
    protected void initView() {

        // A loginType of "2" takes the id from doctorBean. Any other value takes brokersBean,
        // whose id is a String parsed to int so it can be compared with the invitation's numeric
        // user_id.
        if ("2".equals(MyApplication.getInstance().loginType)) {
            userId = MyApplication.getInstance().doctorBean.getId();

        } else {
            userId = Integer.parseInt(MyApplication.getInstance().brokersBean.getId());

        }
        // Must run after userId is set, because the accept and send-message branches compare
        // against it.
        getIntentData();//获取传过来的数据

    }


    /**
     * Reads every extra up front, then shows or hides layouts and fills the basic information
     * according to type. The beans a branch dereferences must have been supplied for that type:
     * the invitation bean for modes 0 and 1, and the service bean for mode 2 or for mode 3 without
     * a member bean.
     */
    public void getIntentData() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", ACCEPTINGINVITATIONS);
            title = getIntent().getStringExtra("title");
            serviceMobileCommunicationBean = (ServiceMobileCommunicationBean) getIntent().getSerializableExtra("serviceMobileCommunicationBean");
            friendInvitationBean = (FriendInvitationBean) getIntent().getSerializableExtra("friendInvitationBean");
            memberBean = (MemberBean) getIntent().getSerializableExtra("memberBean");
            chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
            avatar = getIntent().getStringExtra("avatar");
            switch (type) {
                case ACCEPTINGINVITATIONS://同意邀请

                    layout_doctorinfo.setVisibility(View.GONE);
                    btn_operation.setText("同意添加为好友");
                    et_remark.setVisibility(View.GONE);
                    tv_message.setText("对方给我留言：" + friendInvitationBean.getRemark());
                    // When the current user sent the invitation, the other person is the target,
                    // otherwise it is the inviting user. Example: userId 15 and user_id 15 show
                    // the target's avatar, name and mobile.
                    if (userId == friendInvitationBean.getUser_id()) {
                        showBasicInformation(friendInvitationBean.getTarget().getAvatar(), friendInvitationBean.getTarget().getRealname(), friendInvitationBean.getTarget().getMobile());
                        if (chatType == CHATTYPE_SINGLE) {
                            toChatUsername = friendInvitationBean.getTarget().getEasemobusername();
                        } else {
                            toChatUsername = getIntent().getStringExtra("groupId");
                        }
                    } else {
                        showBasicInformation(friendInvitationBean.getUser().getAvatar(), friendInvitationBean.getUser().getRealname(), friendInvitationBean.getUser().getMobile());
                        if (chatType == CHATTYPE_SINGLE) {
                            toChatUsername = friendInvitationBean.getUser().getEasemobusername();
                        } else {
                            toChatUsername = getIntent().getStringExtra("groupId");
                        }
                    }
                    // Chatrooms skip the lookup, so conversation stays null and the greeting is
                    // not added to a local conversation first.
                    if (chatType != CHATTYPE_CHATROOM) {
                        onConversationInit();
                    }

                    break;
                case SENDMESSAGE://发消息

                    // Send-message mode hides both the invitation remark area and the doctor
                    // details and shows only the basic information.
                    layout_message.setVisibility(View.GONE);
                    layout_doctorinfo.setVisibility(View.GONE);
                    btn_operation.setText("发送消息");

                    if (userId == friendInvitationBean.getUser_id()) {

                        showBasicInformation(friendInvitationBean.getTarget().getAvatar(), friendInvitationBean.getTarget().getRealname(), friendInvitationBean.getTarget().getMobile());
                    } else {
                        showBasicInformation(friendInvitationBean.getUser().getAvatar(), friendInvitationBean.getUser().getRealname(), friendInvitationBean.getUser().getMobile());

                    }

                    break;
                case SENDINVITATION://发送邀请

                    layout_doctorinfo.setVisibility(View.GONE);
                    // Only the send-invitation mode shows the prompt layout, together with an
                    // editable remark.
                    layout_prompt.setVisibility(View.VISIBLE);
                    btn_operation.setText("发送邀请");
                    tv_message.setText("我给对方留言：");
                    et_remark.setVisibility(View.VISIBLE);

                    showBasicInformation(serviceMobileCommunicationBean.getAvatar(), serviceMobileCommunicationBean.getRealname(), serviceMobileCommunicationBean.getMobile());
                    break;
                case ADDFRIENDS://建立好友关系

                    layout_doctorinfo.setVisibility(View.GONE);
                    btn_operation.setText("添加为好友");
                    tv_message.setText("我给对方留言：");
                    et_remark.setVisibility(View.VISIBLE);
                    // A member bean takes precedence over the service bean. onClick uses the same
                    // order to pick which mobile number to add.
                    if (memberBean != null) {
                        showBasicInformation(memberBean.getAvatar(), memberBean.getRealname(), memberBean.getMobile());

                    } else {
                        showBasicInformation(serviceMobileCommunicationBean.getAvatar(), serviceMobileCommunicationBean.getRealname(), serviceMobileCommunicationBean.getMobile());
                    }
                    break;
                default:
                    break;
            }
        }



        // Uses the default title string when the "title" extra is missing or empty.
        if (StringUtils.isEmpty(title)) {
            tv_title.setText(getString(R.string.str_detailedinformation));
        } else {
            tv_title.setText(title);
        }
    }


    /***
     * 初始化会话对象
     *
     */
    protected void onConversationInit() {
        // Maps chatType to the SDK conversation type and looks the conversation up by
        // toChatUsername. A chatType outside 1..3 leaves conversation unchanged.
        if (chatType == CHATTYPE_SINGLE) { // 单聊
            conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
                    EMConversation.EMConversationType.Chat);
        } else if (chatType == CHATTYPE_GROUP) {
            //群聊
            conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
                    EMConversation.EMConversationType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            //房间
            conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
                    EMConversation.EMConversationType.ChatRoom);
        }
    }

    /**
     * Loads the avatar asynchronously through the shared image loader with the application's
     * doctor image options. The phone text gets a fixed prefix, so a null phone shows as the
     * literal "null".
     */
    private void showBasicInformation(String path, String name, String phone) {
        ImageLoader.getInstance().displayImage(path, img_head, MyApplication.getDocImgOption());
        tv_associator_name.setText(name);
        tv_phone.setText("手机号：" + phone);
    }

    @Override
    protected void initListener() {

        ib_back.setOnClickListener(this);
        btn_operation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.btn_operation://操作按钮

                // Dispatches on the same type that configured the screen. Send-message mode has no
                // action.
                switch (type) {
                    case ACCEPTINGINVITATIONS://同意邀请
                        AgreeFriend(friendInvitationBean.getId()+"");
                        break;
                    case SENDMESSAGE://发消息

                        break;
                    case SENDINVITATION://发送邀请

                        String name;
                        String link;
                        // The sender's name and link come from whichever role bean matches
                        // loginType, mirroring the choice of userId in initView.
                        if ("2".equals(MyApplication.getInstance().loginType)) {
                            name = MyApplication.getInstance().doctorBean.getRealname();
                            link = MyApplication.getInstance().doctorBean.getLink();
                        } else {
                            name = MyApplication.getInstance().brokersBean.getRealname();
                            link = MyApplication.getInstance().brokersBean.getLink();
                        }
                        String message = "";
                        // The remark is trimmed and included only when something remains. For
                        // example, "  hi " becomes "hi", while a remark of only spaces produces
                        // the shorter text without a remark section.
                        if (!StringUtils.isEmpty(et_remark.getText().toString().trim())) {
                            message = name + "邀请您成为TA的好友，请您确认。对方留言：" + et_remark.getText().toString().trim() + "查看详情：" + link + "【义大夫】";
                        } else {
                            message = name + "邀请您成为TA的好友，请您确认。查看详情：" + link + "【义大夫】";
                        }
                        // The invitation is not sent to the server. The composed text is handed to
                        // the share dialog.
                        share(message);
                        break;
                    case ADDFRIENDS://建立好友关系
                        if (memberBean != null) {
                            AddFriend(memberBean.getMobile(), et_remark.getText().toString().trim());
                        } else
                            AddFriend(serviceMobileCommunicationBean.getMobile(), et_remark.getText().toString().trim());
                        break;

                    default:
                        break;
                }

                break;
            default:
                break;
        }

    }

    private void share(String message) {
        // Parallel arrays: the icon and the label at the same index describe one share option, so
        // their lengths and order must match.
        int[] imgs = {R.drawable.weixin, R.drawable.sms, R.drawable.qq};
        int[] titles = {R.string.share_weixin_hy, R.string.share_sms, R.string.share_QQ};
        ShareDialog share = new ShareDialog(this, imgs, titles, message, "");
        share.show();
    }

    /**
     * 同意邀请
     *
     * @param bespeakId 好友邀请的id
     */
    private void AgreeFriend(String bespeakId) {
        // The progress dialog is shown first. With no network it is dismissed right away,
        // otherwise onRequestFinish dismisses it. The TypeToken tells the callback to parse the
        // response as JsonBean<Object>.
        showDialog();
        if (TUtils.getNetType(this) != 0) {
            if (httpRequest != null) {
                httpRequest.cancel();
            }

            httpRequest = NetworkTask.getInstance().AgreeFriend(bespeakId, new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
            }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    disMissDialog();
                }

                @Override
                public void onFail(String status, String msg) {
                    // Shows the server's message when it is non-empty, otherwise the generic
                    // load-failure string.
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());

                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
                }

                @Override
                public void onSuccess(Object obj) {
                    ToastUtils.showMessage(getString(R.string.str_addSuccess), getApplicationContext());
                    // Posts integer events on the default EventBus so that subscribers elsewhere
                    // can react to the accepted invitation.
                    EventBus.getDefault().post(124);
                    EventBus.getDefault().post(120);
                    String myName = "2".equals(MyApplication.getInstance().loginType) ? MyApplication.getInstance().doctorBean.getRealname() : MyApplication.getInstance().brokersBean.getRealname();
                    // The greeting names the current user and carries the avatar extra as its head
                    // image, with empty urls and private fields. finish() follows right away, so
                    // the send callback reaches mHandler after the activity has started finishing.
                    sendText(createTextMsgBody("你已经添加了" + myName + "为好友,现在可以开始聊天"), avatar, myName, "", "", "");
                    finish();

                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            disMissDialog();
        }
    }

    /**
     * 添加好友
     *
     * @param mobile
     * @param remark
     */
    private void AddFriend(String mobile, String remark) {
        // Same request pattern as AgreeFriend: show the dialog, check the network, cancel any
        // pending request, then send the mobile number and the trimmed remark.
        showDialog();
        if (TUtils.getNetType(this) != 0) {
            if (httpRequest != null) {
                httpRequest.cancel();
            }

            httpRequest = NetworkTask.getInstance().AddFriend(mobile, remark, new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {
            }.getType()) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    disMissDialog();
                }

                @Override
                public void onFail(String status, String msg) {
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());

                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
                }

                @Override
                public void onSuccess(Object obj) {
                    ToastUtils.showMessage(getString(R.string.str_addSuccess), getApplicationContext());
                    // Success posts a single integer event and closes the screen. No chat message
                    // is sent here, unlike accepting.
                    EventBus.getDefault().post(123);
                    finish();

                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
            disMissDialog();
        }
    }

    /**
     * 发送消息
     *
     * @param covertBody message body
     */
    public void sendText(final MessageBody covertBody, String imageHead, String username, String urls, String toChatUserName, String toImageHead) {

        // The message type is inferred from the body's class. Only text, image and voice bodies
        // are supported, and any other body shows a toast and returns without sending.
        EMMessage.Type type = null;
        if (covertBody instanceof TextMessageBody) {
            type = EMMessage.Type.TXT;
        } else if (covertBody instanceof ImageMessageBody) {
            type = EMMessage.Type.IMAGE;
        } else if (covertBody instanceof VoiceMessageBody) {
            type = EMMessage.Type.VOICE;
        }
        if (type == null) {
            Toast.makeText(getApplicationContext(), "未知的消息格式", Toast.LENGTH_SHORT).show();
            return;
        }

        final EMMessage message = EMMessage.createSendMessage(type);

        // Single chat keeps the default chat type that createSendMessage gives the new message.
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        message.addBody(covertBody);

        // A null or empty head image or name becomes "", while urls and the private fields are
        // stored exactly as passed.
        message.setAttribute("head_image", StringUtils.isEmpty(imageHead) ? "" : imageHead);
        message.setAttribute("real_name", StringUtils.isEmpty(username) ? "" : username);


        message.setAttribute("image_urls", urls);

        message.setAttribute("private_to", toChatUserName);
        message.setAttribute("private_to_image", toImageHead);

        // 设置接收人
        message.setReceipt(toChatUsername);

        // Added locally before sending when a conversation is open, so the message is in the
        // conversation even while the send is in flight.
        if (conversation != null) {
            conversation.addMessage(message);
        }

        // Only success is acted on: it posts what = 0 to mHandler so that the conversation
        // deletion runs on the main thread. Progress and error do nothing.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                Message m = new Message();
                m.what = 0;
                mHandler.sendMessage(m);

            }

            @Override
            public void onProgress(int value, String status) {

            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }


    /**
     * deleteConversation reports through its boolean result whether the conversation for this id
     * was deleted, and the result is only logged.
     */
    private void delMessage(String id) {

        if (EMChatManager.getInstance().deleteConversation(id)) {
            LogUtil.i("删除指定的会话：", "Success");
        } else {

            LogUtil.i("删除指定的会话：", "Error");
        }
    }


    /**
     * Wraps plain text in a text body, which sendText maps to the TXT message type.
     */
    public MessageBody createTextMsgBody(String contents) {
        return new TextMessageBody(contents);
    }

}
