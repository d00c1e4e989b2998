/*
 * Runs one chat screen for a one-to-one, group, chat-room or paid image-and-text consultation
 * conversation on top of the chat SDK's EMChatManager. Startup goes onCreate, then findViewById,
 * then initView, then getIntentData, which picks the conversation, adds the prompt header and
 * loads the first page into list. List is the single data list behind MessageAdapter. Sending
 * either posts text directly through sendText, or first uploads the picked images on a worker
 * thread. The images are tracked in imgList, fileList, the static selectImageMap and selectCount.
 * Results from worker threads and SDK callbacks reach the views through MyHandler, which picks a
 * branch by the "info" key in the message bundle, or by what when that key is absent.
 */
package com.meldenor.app2.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.MessageAdapter;
import com.meldenor.app2.adapter.OutsideImageGridAdapter;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ProgressOutHttpEntity;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.cyvelix.view.ActionSheetDialog;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.CacheUtil;
import com.meldenor.app2.yjk.utils.GroupRemoveListener;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.PictureUtils;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements OnClickListener, EMEventListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Log tag for this screen, also prefixed onto the group-lookup log in onGroupViewCreation.
     */
    public static final String TAG = "ChatActivity";
    private EditText et_msg;
    private PullToRefreshListView pullListView;
    private RelativeLayout layout_add;
    private LinearLayout layout_big;//包含了拍照选图上传，还有GridView
    private LinearLayout layout_check_img;
    private GridView gv_check_img;//装载上传图片的容器
    private TextView tv_echo;
    private RelativeLayout layout_echo;
    private TextView tv_cancel;
    private View v_echo;
    private CircleImageView image_echo_header;
    private ListView listView;
    private ImageView img_more;

    /**
     * Holds one of the CHATTYPE_* constants, and defaults to CHATTYPE_SINGLE when the intent has
     * no extra. It decides the conversation type, the header prompt, which DB loader is used and
     * the chat type set on outgoing messages.
     */
    private int chatType;
    private String toChatUsername;//聊天对象（或群聊）的实体 id
    /**
     * Rebuilt on every setAdapter(List) call, so it always wraps the list it was last given.
     */
    private OutsideImageGridAdapter adapter;
    //选中上传图片的集合
    public static Map<String, String> selectImageMap = new HashMap<String, String>();
    //选中图片 数量
    private int selectCount = 0;
    //选中上传的图片集合url
    private List<String> imgList = new ArrayList<String>();
    //选中上传的图片集合
    private ArrayList<File> fileList = new ArrayList<File>();
    //查询到的聊天记录集合，在适配器中不断增加
    private List<EMMessage> list = new ArrayList<EMMessage>();

    /**
     * Created in onCreate on the main thread, so every message posted to it from SDK callbacks or
     * the upload thread is handled on the main thread.
     */
    private MyHandler mHandler;
    //拍照图片的临时路径
    private String temporaryImgPath = "";
    //拍照时临时保存的图片名称
    private String temporaryphotoName = "chatImg.png";
    //更多按钮容器
    private LinearLayout ll_btn_container;
    //更多选项面板
    private LinearLayout layout__more;
    //顶部提示文本
    private TextView tv_prompt;
    //顶部提示布局
    private View layout_prompt;
    //姓名和头像
    private String realname, avatar;
    //被回复的消息
    private EMMessage replyMessage = null;

    /**
     * Created lazily on the first upload and reused. The handler dismisses it when an upload
     * result arrives.
     */
    private DefineCustomProgressDialog customProgressDialog;

    private InputMethodManager inputMethodManager;
    //拍照/相册选择对话框
    private ActionSheetDialog actionSheetDialog;
    /**
     * Reused for the album-picker launch only; openCamera builds its own local intent.
     */
    private Intent intent;
    /**
     * Starts true and becomes false once a pull-down page from the database returns fewer than
     * pagesize messages or none. From then on getMsgList only shows the no-more-messages toast.
     */
    private boolean haveMoreData = true;
    /**
     * Set once in onConversationInit from chatType and toChatUsername, then used for reads,
     * paging, marking read and adding sent messages.
     */
    private EMConversation conversation;
    /**
     * Snapshot array of the conversation's in-memory messages, taken during the initial load in
     * getMsgList(1).
     */
    private EMMessage[] messages = null;
    /**
     * Created on the first setAdapter() call around list. Later calls only notify it, so list must
     * be changed in place, never reassigned.
     */
    private BaseAdapter baseAdapter;
    /**
     * Read by viberateAndPlayTone to skip sound and vibration in silent ringer mode.
     */
    private AudioManager audioManager;
    private Vibrator vibrator;
    //上次提示音对应的时间
    private long lastNotifiyTime;
    //每页大小
    private final int pagesize = 20;
    //页面标题
    private String strTitle = "";
    //图文咨询订单
    private OrderBean orderBean;
    //群聊
    public EMGroup group;
    //接受群聊情况回调
    private GroupListener groupListener;
    //聊天类型
    public static final int CHATTYPE_SINGLE = 1, CHATTYPE_GROUP = 2, CHATTYPE_CHATROOM = 3, CHATTYPE_GRAPHICCONSULTATION = 4;
    //选择图片列表的请求码/结果码
    public static final int IMAGE_FORRESULT_LIST = 11;
    /**
     * Request codes for startActivityForResult. Only REQUESTCODE_PHOTOGRAPH is checked in
     * onActivityResult; the album picker is matched by its result code instead.
     */
    private static final int REQUESTCODE_ALBUM = 1;
    private static final int REQUESTCODE_PHOTOGRAPH = 2;
    private static final int REQUESTCODE_CUTTING = 3;

    //新消息提示音
    private Ringtone ringtone = null;

    /**
     * The order matters here. The handler and system services come first, views are looked up
     * before initView, and initView already loads messages and sets adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat);
        mHandler = new MyHandler();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //震动
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //默认隐藏软键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Subscribes to four SDK event types. onEvent acts only on new messages; the rest fall to
        // its default branch.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{Event.EventNewMessage, Event.EventOfflineMessage, Event.EventDeliveryAck, Event.EventReadAck});

        findViewById();
        initView();
        initListener();
    }

    /**
     * 注册事件监听
     */
    @Override
    public void onResume() {
        // Registration is repeated here because onStop removes it. Coming back to the screen
        // therefore restores live delivery of new messages.
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{Event.EventNewMessage, Event.EventOfflineMessage, Event.EventDeliveryAck, Event.EventReadAck});
    }

    /**
     * 注销事件监听
     */
    @Override
    protected void onStop() {
        // While stopped, this screen gets no SDK events, so messages arriving then are not
        // appended to list by onEvent.
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the activity itself handles, outside the views that consume it, drops the soft
        // keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);// 隐藏软键盘

        return super.onTouchEvent(event);
    }

    @Override
    protected void findViewById() {
        // tv_title is not declared in this class; it is assigned here and filled in getIntentData.
        et_msg = (EditText) findViewById(R.id.et_msg);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The inner ListView of the pull-to-refresh wrapper. Header views, first-visible-position
        // checks and scrolling to the bottom all go through it.
        listView = pullListView.getRefreshableView();

        layout_add = (RelativeLayout) findViewById(R.id.layout_add);
        ll_btn_container = (LinearLayout) findViewById(R.id.ll_btn_container);
        layout__more = (LinearLayout) findViewById(R.id.layout__more);
        layout_big = (LinearLayout) findViewById(R.id.layout_bigThe);
        layout_check_img = (LinearLayout) findViewById(R.id.layout_check_img);
        layout_echo = (RelativeLayout) findViewById(R.id.layout_echo);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        gv_check_img = (GridView) findViewById(R.id.gv_check_img);
        // A transparent selector stops the grid from drawing the default press highlight over
        // image thumbnails.
        gv_check_img.setSelector(new ColorDrawable(Color.TRANSPARENT));
        tv_echo = (TextView) findViewById(R.id.tv_echo);
        v_echo = (View) findViewById(R.id.v_echo);
        // The reply-preview divider stays hidden until TvReplyOnClick shows it, and the cancel or
        // refresh paths hide it again.
        v_echo.setVisibility(View.GONE);
        image_echo_header = (CircleImageView) findViewById(R.id.image_echo_header);
        img_more = (ImageView) findViewById(R.id.img_more);
    }

    @Override
    protected void initView() {
        // The reply-preview label gets a fixed prefix. All loading then happens in getIntentData.
        tv_echo.setText("@");
        getIntentData();
    }

    /**
     * 读取传入的聊天参数并初始化会话
     */
    public void getIntentData() {
        // The steps depend on each other. chatType picks which extra holds the id,
        // onConversationInit needs toChatUsername, and initLayout must add the header before
        // getMsgList sets the adapter, since older ListView versions reject headers added after
        // setAdapter.
        if (getIntent() != null) {
            chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
            strTitle = getIntent().getStringExtra("strTitle");
            avatar = getIntent().getStringExtra("avatar");
            realname = getIntent().getStringExtra("realname");
        }
        if (!StringUtils.isEmpty(strTitle)) {
            tv_title.setText(strTitle);
        } else {
            tv_title.setText(getString(R.string.str_mygroupchat));
        }

        // Single and consultation chats are both one-to-one. They read the peer id from "userId",
        // and only they can carry an orderBean, which stays null when the extra is absent.
        if (chatType == CHATTYPE_SINGLE || chatType == CHATTYPE_GRAPHICCONSULTATION) {
            toChatUsername = getIntent().getStringExtra("userId");
            orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        } else {
            // Group and chat-room chats read "groupId"; only the group case looks up the group and
            // registers a removal listener.
            toChatUsername = getIntent().getStringExtra("groupId");
            if (chatType == CHATTYPE_GROUP) {
                onGroupViewCreation();
            }
        }
        onConversationInit();
        initLayout();
        // Operation 1 is the initial full load; pull-down paging uses operation 2.
        getMsgList(1);
    }

    /**
     * 非单聊时，在列表顶部加入提示栏
     */
    public void initLayout() {
        // Every type other than single gets the prompt header, chat rooms included. Consultation
        // chats get a fixed notice about the purchased service; the others get a string resource.
        if (chatType != CHATTYPE_SINGLE) {
            layout_prompt = LayoutInflater.from(this).inflate(R.layout.layout_chat_top_prompt, null);
            tv_prompt = (TextView) layout_prompt.findViewById(R.id.tv_prompt);
            if (chatType == CHATTYPE_GRAPHICCONSULTATION) {
                tv_prompt.setText("会员已购买您的一对一图文咨询服务，这里所有的聊天内容仅对您与该会员可见。");
                tv_prompt.setVisibility(View.VISIBLE);
            } else {
                tv_prompt.setVisibility(View.VISIBLE);
                tv_prompt.setText(getString(R.string.str_chat_prompt));
            }
            listView.addHeaderView(layout_prompt);
        }
    }

    @Override
    protected void initListener() {
        // Touching or scrolling the list collapses the keyboard and the more panel. Pulling down
        // calls onPullDownToRefresh on this activity.
        pullListView.setOnTouchListener(new MyOnTouchListener());
        pullListView.setOnScrollListener(new ListScrollListener());
        pullListView.setOnRefreshListener(this);
        setClick(R.id.ib_back);
        setClick(R.id.tv_sendMsg);
        setClick(R.id.btn_take_picture);
        setClick(R.id.tv_cancel);
    }

    //点击事件监听
    private void setClick(Integer resId) {
        findViewById(resId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four views registered in initListener.
        switch (v.getId()) {
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.tv_cancel://取消
                // Hides the image and reply panels and empties the image selections, so the next
                // send with no pending images goes down the text-only path.
                try {
                    layout_big.setVisibility(View.GONE);
                    layout_echo.setVisibility(View.GONE);
                    v_echo.setVisibility(View.GONE);
                    layout__more.setVisibility(View.GONE);
                    if (selectImageMap != null) {
                        selectImageMap.clear();
                    }
                    imgList.clear();
                    fileList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_sendMsg://点击发送按钮
                // When images are pending, uploading comes first. The typed text is read later, in
                // MyHandler's "sendMsg" branch, and goes out together with the uploaded image
                // links. The empty-text toast applies only when no images are pending.
                if (imgList.size() > 0) {
                    uploadImage();
                } else {
                    if (StringUtils.isEmpty(et_msg.getText().toString())) {
                        ToastUtils.showMessage("请输入内容", getApplicationContext());
                    } else {
                        // In reply mode, the replied message's sender id becomes private_to and
                        // its "head_image" attribute, or "" when empty, becomes private_to_image.
                        if (replyMessage != null) {
                            sendText(createTextMsgBody(et_msg.getText().toString()), "", replyMessage.getFrom(), !StringUtils.isEmpty(replyMessage.getStringAttribute("head_image", null)) ? replyMessage.getStringAttribute("head_image", null) : "");
                        } else {
                            sendText(createTextMsgBody(et_msg.getText().toString()), "", "", "");
                        }
                    }
                }
                break;
            case R.id.btn_take_picture://拍照或从相册选择
                // The photo/album sheet is built once on first use and reused for later taps.
                if (actionSheetDialog == null) {
                    actionSheetDialog = new ActionSheetDialog(ChatActivity.this).setCancelable(false).setCanceledOnTouchOutside(false)
                            .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            openCamera();
                                        }
                                    }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Green,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Passes the current selection and count, so the
                                            // picker can show what is already chosen. Its answer
                                            // comes back in onActivityResult with result code
                                            // IMAGE_FORRESULT_LIST.
                                            intent = new Intent(ChatActivity.this, ImageGridActivity.class);
                                            intent.putExtra("selectImageMap",
                                                    (Serializable) selectImageMap);
                                            intent.putExtra("selectCount", selectCount);
                                            startActivityForResult(intent, IMAGE_FORRESULT_LIST);
                                        }
                                    }).builder();
                }
                actionSheetDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 如果已选图片未达到8张，打开照相
     */
    protected void openCamera() {
        // The cap is checked by equality against 8. With 7 images picked the camera opens; with 8
        // a toast is shown instead.
        if (selectCount == 8) {
            Toast.makeText(getApplicationContext(), "最多只能选择8张图片", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The name gets a millisecond prefix so each shot gets a new file; at time 12345
                // the path is separator + "12345chatImg.png". onActivityResult rebuilds the full
                // path from this field, so it must not change before the camera returns.
                temporaryImgPath = File.separator + System.currentTimeMillis() + temporaryphotoName;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the full image into that file, rather
                // than returning only a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CacheUtil.getSDPath(this), temporaryImgPath)));
                startActivityForResult(intent, REQUESTCODE_PHOTOGRAPH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击“更多”调用
     *
     * @param view
     */
    public void toggleMore(View view) {
        // Cycles three states. A hidden panel is opened with the keyboard dismissed and a keyboard
        // icon shown. An open panel showing layout_add switches back to the button row. An open
        // panel otherwise is closed, the keyboard is forced up and the plus icon returns.
        if (layout__more.getVisibility() == View.GONE) {// 点击按钮后,显示更多
            layout__more.setVisibility(View.VISIBLE);
            ll_btn_container.setVisibility(View.VISIBLE);
            layout_add.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
            img_more.setImageResource(R.drawable.chatbar_keyboard);
        } else {
            if (layout_add.getVisibility() == View.VISIBLE) {
                layout_add.setVisibility(View.GONE);
                ll_btn_container.setVisibility(View.VISIBLE);
            } else {
                layout__more.setVisibility(View.GONE);// 收起更多，弹出软键盘
                inputMethodManager.showSoftInput(et_msg, InputMethodManager.SHOW_FORCED);
                img_more.setImageResource(R.drawable.add_32);
            }
        }
    }

    /**
     * 点击“输入框”后将更多内容隐藏（对于小屏幕）
     *
     * @param v
     */
    public void editClick(View v) {
        // Jumps to the last row so the newest message stays visible once the keyboard opens.
        // getCount includes any header view, so getCount() - 1 is the last row.
        pullListView.getRefreshableView().setSelection(pullListView.getRefreshableView().getCount() - 1);
        if (layout__more.getVisibility() == View.VISIBLE) {
            layout__more.setVisibility(View.GONE);
            img_more.setImageResource(R.drawable.add_32);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Uses the window token of whichever view currently has focus, not et_msg, so it also
        // works when focus has moved off the input.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(ChatActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 待上传图片的适配器
     */
    public void setAdapter(List<String> list) {
        // The checkbox listener reads the checkbox tag as a position in imgList, and the click
        // listener reads the clicked view's id that way. The grid is always given imgList here.
        adapter = new OutsideImageGridAdapter(ChatActivity.this, list, new MyCheckBoxChangeListener(), new MyOnItemClickListener());
        gv_check_img.setAdapter(adapter);
    }

    /**
     * 从相册中选择图片后，获取到的图片——图片预览
     */
    private void doImagPreview() {
        // Rebuilds both upload lists from the picker's static map, keeping one entry per path. A
        // path that appears under two keys is added once.
        fileList.clear();
        imgList.clear();
        for (String key : ImageGridActivity.map.keySet()) {
            if (!imgList.contains(ImageGridActivity.map.get(key))) {
                fileList.add(new File(ImageGridActivity.map.get(key)));
                imgList.add(ImageGridActivity.map.get(key));
                LogUtil.d("testPhoto", ImageGridActivity.map.get(key));
            }
        }
        // The grid is refreshed by posting to the handler rather than directly, so it happens in a
        // later pass of the main loop.
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("info", "doImagPreview");
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * group stays null when the SDK has no local record of this id; this is only logged. The
     * listener registered here is removed in onDestroy.
     */
    private void onGroupViewCreation() {
        group = EMGroupManager.getInstance().getGroup(toChatUsername);
        if (group != null) {
            LogUtil.i(TAG, group.getGroupName());
        } else {
            LogUtil.i(TAG + "group=null", toChatUsername);
        }
        groupListener = new GroupListener();
        EMGroupManager.getInstance().addGroupChangeListener(groupListener);
    }

    /**
     * 发送消息
     *
     * @param body
     */
    public void sendText(MessageBody body, String image_urls, String private_to, String private_to_image) {
        // The message type comes from the body class. Any other body class gets a toast and
        // nothing is sent. In this class only text bodies are built, with image links carried as
        // an attribute.
        EMMessage message = null;
        Type type = null;
        if (body instanceof TextMessageBody) {
            type = Type.TXT;
        } else if (body instanceof ImageMessageBody) {
            type = Type.IMAGE;
        } else if (body instanceof VoiceMessageBody) {
            type = Type.VOICE;
        }

        if (type == null) {
            Toast.makeText(getApplicationContext(), "未知的消息格式", Toast.LENGTH_SHORT).show();
        } else {
            // For single and consultation chats the chat type is left at the SDK default; only
            // group and chat room set it explicitly.
            message = EMMessage.createSendMessage(type);
            if (chatType == CHATTYPE_GROUP) {
                message.setChatType(ChatType.GroupChat);
            } else if (chatType == CHATTYPE_CHATROOM) {
                message.setChatType(ChatType.ChatRoom);
            }
            message.addBody(body);
            // Sender display name and avatar travel as attributes, with "" in place of a missing
            // value, so readers of "head_image" and "real_name" get a string.
            message.setAttribute("head_image", !StringUtils.isEmpty(avatar) ? avatar :
                    "");
            message.setAttribute("real_name", !StringUtils.isEmpty(realname) ? realname :
                    "");

            // Custom attributes hold the uploaded image links ("" for plain text) and the reply
            // target's id and avatar ("" when not replying).
            message.setAttribute("image_urls", image_urls);
            message.setAttribute("private_to", private_to);
            message.setAttribute("private_to_image", private_to_image);
            // The recipient is the user id or the group id, whichever toChatUsername holds for
            // this chatType.
            message.setReceipt(toChatUsername);
            // The message is stored and shown before the network send, so it appears at once with
            // its sending status. The "refresh" post also clears the input and the image
            // selection.
            conversation.addMessage(message);
            list.add(message);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("info", "refresh");
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            // Success posts a second "refresh", which redraws the row with its final status and
            // clears the input once more.
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

                @Override
                public void onSuccess() {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("info", "refresh");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                // The SDK calls this off the main thread, so the list is redrawn through
                // runOnUiThread to show the failed status. MessageAdapter was given resendOnClick
                // for such rows.
                @Override
                public void onError(int code, String message) {
                    // 刷新列表，显示发送失败
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setAdapter();
                        }
                    });
                }
            });
        }
    }

    /**
     * Reports the first reply of a consultation order. MyHandler calls this only while the first
     * order item has status 4; on success the local status becomes 6, so later sends skip the
     * call.
     */
    private void setGraphicStart(String order_id) {
        if (TUtils.getNetType(ChatActivity.this) != 0) {
            // httpRequest is not declared here. A request still in flight is cancelled first, so
            // the two "refresh" passes of one send leave at most one call running.
            if (httpRequest != null) {
                httpRequest.cancel();
            }
            httpRequest = NetworkTask.getInstance().setGraphicStart(order_id, new ResponseCallback<Object>(new TypeToken<JsonBean<Object>>() {

            }.getType()) {

                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                }

                @Override
                public void onFail(String status, String msg) {
                    LogUtil.i("图文咨询首次回复调用：", "Fail");
                }

                @Override
                public void onRequestFail() {
                    LogUtil.i("图文咨询首次回复调用：", "Fail");
                }

                @Override
                public void onSuccess(Object obj) {
                    orderBean.getOrder_item().get(0).setStatus(6);
                    LogUtil.i("图文咨询首次回复调用：", "Success");
                }
            });
        } else {
            ToastUtils.showMessage("未连接网络", getApplicationContext());
        }
    }

    /**
     * 加载显示聊天记录
     */
    public void setAdapter() {
        // MessageAdapter keeps the list reference and gets the three click listeners and chatType
        // once. Later calls just notify it.
        if (baseAdapter == null) {
            baseAdapter = new MessageAdapter(this, list, ImageOnClick, TvReplyOnClick, resendOnClick, chatType);
            pullListView.setAdapter(baseAdapter);
        } else {
            baseAdapter.notifyDataSetChanged();
        }

        // Posting waits until the list has laid out the new rows before scrolling to the bottom.
        // The Integer 120 then goes out on the default EventBus to any subscriber.
        pullListView.getRefreshableView().post(new Runnable() {

            @Override
            public void run() {
                // 定位ListView 到最底部
                pullListView.getRefreshableView().setSelection(pullListView.getRefreshableView().getBottom());
                EventBus.getDefault().post(120);
            }
        });
    }

    /**
     * chatType 判断对应聊天
     */
    protected void onConversationInit() {
        // Picks the SDK conversation type from chatType and marks the whole conversation read on
        // entry.
        if (chatType == CHATTYPE_SINGLE || chatType == CHATTYPE_GRAPHICCONSULTATION) {
            conversation = EMChatManager.getInstance().getConversationByType(toChatUsername, EMConversation.EMConversationType.Chat);
        } else if (chatType == CHATTYPE_GROUP) {
            conversation = EMChatManager.getInstance().getConversationByType(toChatUsername, EMConversation.EMConversationType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            conversation = EMChatManager.getInstance().getConversationByType(toChatUsername, EMConversation.EMConversationType.ChatRoom);
        }
        // 把此会话的未读数置为0
        conversation.markAllMessagesAsRead();
        // 初始化db时，所有的消息
        List<EMMessage> msgs = conversation.getAllMessages();
        // Tops up memory from the database only when memory holds fewer than the total and fewer
        // than one page. With 5 in memory and 50 stored, 20 older than the oldest are loaded; with
        // 25 in memory nothing is loaded. With none in memory msgId stays null, which asks for the
        // newest page.
        int msgCount = msgs != null ? msgs.size() : 0;
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            if (chatType == CHATTYPE_SINGLE || chatType == CHATTYPE_GRAPHICCONSULTATION) {
                conversation.loadMoreMsgFromDB(msgId, pagesize);
            } else {
                conversation.loadMoreGroupMsgFromDB(msgId, pagesize);
            }
        }
    }

    /**
     * 发送消息的构造
     *
     * @param content
     * @return
     */
    public MessageBody createTextMsgBody(String content) {
        return new TextMessageBody(content);
    }

    /**
     * @return 聊天对象的 id
     */
    public String getToChatUsername() {
        return toChatUsername;
    }

    /**
     * Operation 1 replaces list with all in-memory messages. Any other value prepends one older
     * page from the database. Both require the list to sit at its first row and haveMoreData to
     * still be true; otherwise only a toast is shown.
     */
    private void getMsgList(int operation) {
        if (listView.getFirstVisiblePosition() == 0 && haveMoreData) {
            if (operation == 1) {
                list.clear();
                // list gets its own copy of the messages, so later paging and appends change list
                // without touching the SDK's list.
                messages = (EMMessage[]) conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
                for (int i = 0; i < messages.length; i++) {
                    list.add(messages[i]);
                }
                setAdapter();
            } else {
                // An empty list has no oldest id to page from, so it only reports that there is
                // nothing more.
                if (list.size() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
                } else {
                    // Loads up to pagesize messages older than the first one shown, using the
                    // one-to-one or group loader to match the conversation type. A page of 13 sets
                    // haveMoreData false, since 13 differs from 20.
                    List<EMMessage> meglist = (chatType == CHATTYPE_SINGLE || chatType == CHATTYPE_GRAPHICCONSULTATION) ? conversation.loadMoreMsgFromDB(list.get(0).getMsgId(), pagesize) : conversation.loadMoreGroupMsgFromDB(list.get(0).getMsgId(), pagesize);
                    if (meglist.size() > 0) {
                        setAdapter();
                        if (meglist.size() != pagesize) {
                            haveMoreData = false;
                        }
                    } else {
                        haveMoreData = false;
                    }
                    // older messages go before the ones shown
                    list.addAll(0, meglist);
                    setAdapter();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, so the pull-to-refresh spinner always stops, even when nothing was
        // loaded.
        pullListView.onRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo is shrunk to at most screen size and written back over the same file. It is
        // then added to both upload lists and to the map under its own path as key and value, and
        // the count is taken from the map size.
        if (requestCode == REQUESTCODE_PHOTOGRAPH && resultCode == RESULT_OK) {
            String path = CacheUtil.getSDPath(this) + temporaryImgPath;
            PictureUtils.saveBitmap(PictureUtils.getSmallBitmap(path, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels), path, true);
            imgList.add(path);
            fileList.add(new File(path));
            selectImageMap.put(path, path);
            selectCount = selectImageMap.size();
            setAdapter(imgList);
            layout_big.setVisibility(View.VISIBLE);
            layout_check_img.setVisibility(View.VISIBLE);
            layout__more.setVisibility(View.GONE);
            img_more.setImageResource(R.drawable.add_32);
        }
        // The album picker returns IMAGE_FORRESULT_LIST as its result code, not as a request code,
        // together with info "fillData" in the extras.
        if ((data != null) && (data.getExtras() != null)) {
            Bundle bundle = data.getExtras();
            if ((resultCode == IMAGE_FORRESULT_LIST) && ("fillData".equals(bundle.getString("info")))) {
                selectImageMap.clear();
                // The static map is replaced by the picker's map and the count follows its size;
                // doImagPreview then rebuilds the upload lists from the picker's own static map.
                selectImageMap = (Map<String, String>) data.getExtras().getSerializable("selectImageMap");
                selectCount = selectImageMap.size();
                layout__more.setVisibility(View.GONE);
                img_more.setImageResource(R.drawable.add_32);
                doImagPreview();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 收到当前会话的新消息时，加入列表并提示
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only EventNewMessage is handled; delivery and read acks fall to the default branch.
        switch (event.getEvent()) {
            case EventNewMessage: {
                EMMessage message = (EMMessage) event.getData();
                // Group and chat-room messages are matched by recipient, the group id; one-to-one
                // messages by sender. Events for any other conversation are ignored.
                String username = null;
                // 群组消息
                if (message.getChatType() == ChatType.GroupChat || message.getChatType() == ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    // 单聊消息
                    username = message.getFrom();
                }

                // Compared against toChatUsername; a null username here would throw before any
                // match.
                if (username.equals(getToChatUsername())) {
                    // the open chat shows it: it is read
                    conversation.markAllMessagesAsRead();
                    // 声音和震动提示有新消息
                    viberateAndPlayTone(message);
                    Message meg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("info", "EventNewMessage");
                    meg.setData(bundle);
                    meg.obj = message;
                    // Adding the message and the list refresh go through mHandler, which was
                    // created on the main thread, so the list and view work run there.
                    mHandler.sendMessage(meg);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 上传选中的图片，成功后发送消息
     */
    public void uploadImage() {
        // The dialog is shown before the network check, so the no-network path has to close it
        // again with disMissDialog.
        if (customProgressDialog == null) {
            customProgressDialog = DefineCustomProgressDialog.createDialog(this);
        }
        customProgressDialog.setMessage("正在上传图片，请稍后...");
        customProgressDialog.show();
        // getNetType returning 0 is treated as no connection.
        if (TUtils.getNetType(ChatActivity.this) != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        // This local list shadows the message list field. It holds one form part
                        // name per file: for 3 files it holds image1, image2 and image3.
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < fileList.size(); i++) {
                            list.add("image" + (i + 1));
                        }
                        String result = HttpUtils.uploadFiles("https://app.example/api/image/upload-list", list,
                                params, fileList, new ProgressOutHttpEntity.ProgressListener() {
                                    @Override
                                    public void transferred(long transferedBytes) {
                                        // Progress posts have no "info" key and what 99, so
                                        // MyHandler shows arg1 in the dialog text. The long count
                                        // is cast to int for arg1.
                                        Message message = new Message();
                                        message.what = 99;
                                        message.arg1 = (int) transferedBytes;
                                        mHandler.sendMessage(message);
                                    }
                                });
                        LogUtil.i("result", "" + result);
                        // what 0 carries the parsed data in obj; what 1 marks an empty body or any
                        // exception.
                        if (!TextUtils.isEmpty(result)) {
                            System.out.println("===>" + result);
                            JsonBean<UploadImgBean> jsonBean = new Gson()
                                    .fromJson(result, UploadImgBean.class);
                            message.obj = jsonBean.getData();
                            message.what = 0;
                        } else {
                            message.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.what = 1;
                    } finally {
                        // The finally block posts exactly one result per upload, success or
                        // failure, so the dialog is always dismissed by the handler.
                        ChatActivity.this.mHandler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            ToastUtils.showMessage("未连接网络", this);
            disMissDialog();
        }
    }

    /**
     * 重发发送失败的消息
     *
     * @param resendMessage
     */
    private void resendMessage(EMMessage resendMessage) {
        // The same message object is added to the conversation again and reset to CREATE, so the
        // SDK sends it as a new attempt.
        try {
            conversation.addMessage(resendMessage);
            // Setting the status before sendMessage matters, because the failed status would
            // otherwise remain on the message.
            resendMessage.status = Status.CREATE;
            //发送消息
            EMChatManager.getInstance().sendMessage(resendMessage, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("info", "refresh");
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                // The failure toast is shown on the main thread, since SDK callbacks can arrive on
                // other threads.
                @Override
                public void onError(int code, String message) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.showMessage("重发失败", ChatActivity.this);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.showMessage("重发失败", ChatActivity.this);
                }
            });

        }
    }

    /**
     * 当点击某个消息下边的重发提示，或者是该条消息内的重发提示
     *
     * @param resendMessage
     */
    public void showResendDialog(final EMMessage resendMessage) {
        // Asks for confirmation before a resend. Only the positive button does anything; the
        // negative one has an empty handler.
        final IOSAlertDialog alertDialog = new IOSAlertDialog(this);
        alertDialog.setShowMsg(false);
        alertDialog.setPrompt_content_value(getString(R.string.confirm_resend));
        alertDialog.builder().setTitle(getString(R.string.resend)).setMsg("")
                .setPositiveButton(getString(R.string.str_title_ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resendMessage(resendMessage);
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * 点击消息中的图片时，打开图片浏览
     */
    private View.OnClickListener ImageOnClick = new View.OnClickListener() {

        // Expects the clicked view's default tag to hold the image list and its R.id.position tag
        // to hold the tapped index. Both are handed to ImagesActivity, which opens with a slide-up
        // animation.
        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() != null) {
                    // A missing position tag makes the Integer unboxing throw; the catch below
                    // swallows it and nothing opens.
                    int position = (Integer) v.getTag(R.id.position);
                    Intent intent =
                            new Intent(ChatActivity.this, ImagesActivity.class);
                    intent.putExtra("list", (Serializable) v.getTag());
                    intent.putExtra("selectPosition", position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.animation_no);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 当tv_reply被点击时调用
     */
    private View.OnClickListener TvReplyOnClick = new View.OnClickListener() {
        // The tag holds the message being replied to. Storing it in replyMessage switches the next
        // send into reply mode and shows the sender's avatar in the preview bar.
        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() != null) {
                    replyMessage = (EMMessage) v.getTag();
                    layout_big.setVisibility(View.VISIBLE);
                    layout_echo.setVisibility(View.VISIBLE);
                    v_echo.setVisibility(View.VISIBLE);
                    image_echo_header.setBorderColor(getResources()
                            .getColor(R.color.color_header_border));
                    image_echo_header.setBorderWidth(2);
                    ImageLoader.getInstance().displayImage(
                            replyMessage.getStringAttribute(
                                    "head_image", null), image_echo_header,
                            MyApplication.getDocImgOption());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 当消息为send_fail时，obj为resendOnClick
     */
    private View.OnClickListener resendOnClick = new View.OnClickListener() {
        // The tag holds the failed message; a view without a tag is ignored.
        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() != null) {
                    showResendDialog((EMMessage) v.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * selectImageMap is static and would outlive this screen, so it is emptied here; the next chat
     * screen then starts with no images picked.
     */
    @Override
    protected void onDestroy() {
        if (selectImageMap != null) {
            selectImageMap.clear();
        }
        // groupListener is set only for group chats, so this removal runs only for them.
        if (groupListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
        }
        super.onDestroy();

    }

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down loads one older page (operation 2).
        getMsgList(2);
    }

    /**
     * 上拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up only stops the spinner; there is nothing newer to load.
        pullListView.onRefreshComplete();
    }

    /**
     * Skips anything the SDK flags as a silent message. In silent ringer mode it only logs;
     * otherwise it vibrates and plays the default notification sound once.
     */
    public void viberateAndPlayTone(EMMessage message) {
        if (message != null && EMChatManager.getInstance().isSlientMessage(message)) {
            return;
        }

        try {
            // 判断是否处于静音模式
            lastNotifiyTime = System.currentTimeMillis();
            // The timestamp is updated even when the ringer is silent.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                EMLog.e(TAG, "in slient mode now");
            } else {
                // Waits 0 ms, then vibrates 180 ms, pauses 80 ms and vibrates 120 ms; -1 means the
                // pattern does not repeat.
                long[] pattern = new long[]{0, 180, 80, 120};
                vibrator.vibrate(pattern, -1);
                // The ringtone is looked up once and cached. If none exists at the default
                // notification URI, it returns without sound.
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);

                    if (ringtone == null) {
                        EMLog.d(TAG, "cant find ringtone at:" + notificationUri.getPath());
                        return;
                    }
                }

                // A tone still playing is not restarted, so a burst of messages gives one sound.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;
                    ringtone.play();
                    // on samsung devices, stop the ringtone after 3s if it
                    // is still playing
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        // A short-lived thread waits 3000 ms and stops the tone if it is still
                        // playing; errors while sleeping or stopping are ignored.
                        Thread ctlThread = new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ctlThread.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 待上传图片复选框选中与否事件监听
     */
    class MyCheckBoxChangeListener implements OnCheckedChangeListener {
        /**
         * The checkbox tag is the item's position in imgList. Checking adds the file, the map
         * entry and one to the count; unchecking removes them and subtracts one.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With 8 already picked, a new check is undone at once and nothing is added.
            if (isChecked && selectCount == 8) {
                Toast.makeText(getApplicationContext(), "最多只能选择8张图片", Toast.LENGTH_SHORT).show();
                buttonView.setChecked(false);
            } else if (isChecked) {
                fileList.add(new File(imgList.get((Integer) buttonView.getTag())));
                selectImageMap.put(imgList.get((Integer) buttonView.getTag()), imgList.get((Integer) buttonView.getTag()));
                selectCount++;
            } else {
                fileList.remove(new File(imgList.get((Integer) buttonView.getTag())));
                selectImageMap.remove(imgList.get((Integer) buttonView.getTag()));
                selectCount--;
            }
        }
    }

    /**
     * 点击待上传图片时切换选中状态
     */
    class MyOnItemClickListener implements OnClickListener {
        /**
         * The checkbox listener is detached before setChecked and reattached at the end. Without
         * that, the programmatic check would also fire MyCheckBoxChangeListener and count the
         * image twice. The clicked view's id is the position in imgList.
         */
        @Override
        public void onClick(View v) {
            ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setOnCheckedChangeListener(null);
            // Membership in the map decides the direction: an absent path is added, a present one
            // removed.
            if (selectImageMap.get(imgList.get(v.getId())) == null) {
                if (selectCount == 8) {
                    Toast.makeText(getApplicationContext(), "最多只能选择8张图片", Toast.LENGTH_SHORT).show();
                    ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setChecked(false);
                    return;
                }
                fileList.add(new File(imgList.get(v.getId())));
                selectImageMap.put(imgList.get(v.getId()), imgList.get(v.getId()));
                selectCount++;
                ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setChecked(true);
            } else {
                fileList.remove(new File(imgList.get(v.getId())));
                selectImageMap.remove(imgList.get(v.getId()));
                selectCount--;
                ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setChecked(false);
            }
            ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setOnCheckedChangeListener(new MyCheckBoxChangeListener());
        }
    }

    /**
     * 当listview点击时，软键盘、Btn更多部分内容均被被隐藏
     */
    class MyOnTouchListener implements OnTouchListener {
        /**
         * Collapses the keyboard, the add layout, the button row and the more panel on any touch
         * of the list.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();
            layout_add.setVisibility(View.GONE);
            ll_btn_container.setVisibility(View.GONE);
            layout__more.setVisibility(View.GONE);
            img_more.setImageResource(R.drawable.add_32);
            // Returning false leaves the touch unconsumed, so the list still scrolls and handles
            // taps.
            return false;
        }
    }

    /**
     * 当listview滚动滑动时，软键盘、Btn更多部分内容均被被隐藏
     */
    private class ListScrollListener implements OnScrollListener {

        /**
         * The same collapse runs on every scroll-state change, including the change back to idle.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            hideKeyboard();
            layout_add.setVisibility(View.GONE);
            ll_btn_container.setVisibility(View.GONE);
            layout__more.setVisibility(View.GONE);
            img_more.setImageResource(R.drawable.add_32);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    /**
     * 处理列表刷新、图片预览和图片上传结果
     */
    class MyHandler extends Handler {
        /**
         * Branches on the bundle's "info" value. Upload results carry no such value and land in
         * the last branch, where what picks the outcome: 0 for success, 99 for progress, anything
         * else for failure.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Shows the pending-image grid after doImagPreview rebuilt imgList.
            if ("doImagPreview".equals(bundle.getString("info"))) {
                setAdapter(imgList);
                layout_big.setVisibility(View.VISIBLE);
                layout_check_img.setVisibility(View.VISIBLE);
            } else if ("refresh".equals(bundle.getString("info"))) {
                // After a send, this resets the input, every panel, the selections and the count,
                // then redraws the chat list and the now-empty grid.
                et_msg.setText("");
                layout_big.setVisibility(View.GONE);
                layout_echo.setVisibility(View.GONE);
                v_echo.setVisibility(View.GONE);
                layout__more.setVisibility(View.GONE);
                layout_check_img.setVisibility(View.GONE);
                if (selectImageMap != null) {
                    selectImageMap.clear();
                }
                imgList.clear();
                fileList.clear();
                selectCount = 0;
                setAdapter();
                setAdapter(imgList);

                // A consultation order whose first item still has status 4 is reported as started
                // on this send.
                if (orderBean != null && orderBean.getOrder_item().get(0).getStatus() == 4) {
                    setGraphicStart(orderBean.getId());
                }
            } else if ("EventNewMessage".equals(bundle.getString("info"))) {
                //收到新消息时刷新列表
                list.add((EMMessage) msg.obj);
                // Appends the message delivered from onEvent at the end of list and scrolls to it.
                setAdapter();
            } else if ("sendMsg".equals(bundle.getString("info"))) {
                // Sends the text now in et_msg with the uploaded image links, as a reply when
                // replyMessage is set.
                UploadImgBean uploadImgBean;
                uploadImgBean = (UploadImgBean) msg.getData().getSerializable("uploadImgBean");
                if (replyMessage != null) {
                    sendText(createTextMsgBody(et_msg.getText().toString()), uploadImgBean.getImage_href(), replyMessage.getFrom(), !StringUtils.isEmpty(replyMessage.getStringAttribute("head_image", null)) ? replyMessage.getStringAttribute("head_image", null) : "");
                } else {
                    sendText(createTextMsgBody(et_msg.getText().toString()), uploadImgBean.getImage_href(), "", "");
                }
            } else {
                // A success with null data only shows the toast and closes the dialog; nothing is
                // sent.
                if (msg.what == 0) {
                    UploadImgBean uploadImgBean;
                    uploadImgBean = (UploadImgBean) msg.obj;
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    if (uploadImgBean != null) {
                        Message message = new Message();
                        // The same bundle gets "sendMsg" and the bean added and is posted again,
                        // so the actual send happens in a later pass through this handler.
                        bundle.putString("info", "sendMsg");
                        bundle.putSerializable("uploadImgBean", uploadImgBean);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                    customProgressDialog.dismiss();
                } else {
                    // Progress updates only change the dialog text; any other what value counts as
                    // failure.
                    if (msg.what == 99) {
                        customProgressDialog.setMessage("上传进度:" + msg.arg1 + "%");
                    } else {
                        Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                        customProgressDialog.dismiss(); // 关闭对话框
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 群体改变时，监听
     */
    class GroupListener extends GroupRemoveListener {

        /**
         * Called when this user is removed from a group. The UI work moves to the main thread, and
         * the screen closes only if that group is the one open here.
         */
        @Override
        public void onUserRemoved(final String groupId, String groupName) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (toChatUsername.equals(groupId)) {
                        ToastUtils.showMessage(getString(R.string.you_are_group), ChatActivity.this);
                        ChatActivity.this.finish();
                    }
                }
            });
        }

        /**
         * Same check as above for a destroyed group: the open chat closes with a toast when its
         * group id matches.
         */
        @Override
        public void onGroupDestroy(final String groupId, String groupName) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (toChatUsername.equals(groupId)) {
                        ToastUtils.showMessage(getString(R.string.the_current_group), ChatActivity.this);
                        ChatActivity.this.finish();
                    }
                }
            });
        }
    }
}
