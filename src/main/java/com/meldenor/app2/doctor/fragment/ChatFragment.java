/*
 * Reads every locally stored conversation from the Easemob chat manager on each refresh and turns
 * the non-empty ones into ConversationBean rows. It keeps a map from each row back to its
 * conversation, sorts the rows with DateComparator, then filters allList into showList for the
 * adapter. Refresh runs when the activity is created, on pull-down, on resume, when the fragment
 * is shown again and on EventBus event 120. Single-chat peers whose name is missing from received
 * messages are looked up on the server; the answer is cached and triggers another refresh.
 */
package com.meldenor.app2.doctor.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ChatActivity;
import com.meldenor.app2.adapter.ChatAllHistoryAdapter;
import com.meldenor.app2.fragment.base.BaseFragment;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ConversationBean;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.OptionsBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.screening.ChatScreeningPopupWindow;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.KeyBoardUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.compartor.DateComparator;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * "我的咨询"：环信本地会话列表（单聊与群聊），按最后消息时间排序，可按类型筛选、按名字搜索，点击进入 ChatActivity。
 * 有未读消息时通知首页显示红点（125），没有时隐藏（126）。
 */
@SuppressLint("ValidFragment")
public class ChatFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /** 筛选：全部、单聊、群聊 */
    private static final int FILTER_ALL = 0, FILTER_SINGLE = 1, FILTER_GROUP = 2;

    private View mView;
    private RelativeLayout layout_chat_title;
    private TextView tv_title, tv_right;
    private EditText et_search;
    private PullToRefreshListView listView;
    /**
     * Also acts as a readiness flag: onResume, onHiddenChanged and the 120 event refresh only
     * after initView has created it.
     */
    private ChatAllHistoryAdapter adapter;
    /** 全部会话 */
    private List<ConversationBean> allList = new ArrayList<ConversationBean>();
    /** 经筛选、搜索后显示的会话 */
    private List<ConversationBean> showList = new ArrayList<ConversationBean>();
    /** 列表项对应的环信会话 */
    private HashMap<ConversationBean, EMConversation> conversations = new HashMap<ConversationBean, EMConversation>();
    /**
     * Built on the first tap of the right title text and reused afterwards.
     */
    private ChatScreeningPopupWindow screeningPopupWindow;
    private OptionsBean optionAll, optionSingle, optionGroup;
    private int filter = FILTER_ALL;
    /** 按环信账号向服务器查到的会话对方（患者），消息里没带名字时用 */
    private HashMap<String, MemberBean> members = new HashMap<String, MemberBean>();
    /**
     * Holds accounts with a lookup in flight or already answered; refresh runs often, and this set
     * keeps it from sending the same request again.
     */
    private HashSet<String> lookingUp = new HashSet<String>();
    /** 角色："2" 为医生，其他为诊所管理员 */
    private String roleStr;

    /**
     * Leaves roleStr null, which onItemClick treats like any non-doctor role.
     */
    public ChatFragment() {
    }

    public ChatFragment(String roleStr) {
        this.roleStr = roleStr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept; when the fragment's view is created again, the old
        // view is first detached from its previous parent, since a view can have only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_chat, container, false);
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // Order matters: initView uses the views found first, initListener needs the list and the
        // search box, and refresh needs the adapter.
        findViewById(getView());
        initView(getView());
        initListener();
        refresh();
    }

    @Override
    protected void findViewById(View view) {
        layout_chat_title = (RelativeLayout) view.findViewById(R.id.layout_chat_title);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        et_search = (EditText) view.findViewById(R.id.et_search);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
    }

    @Override
    protected void initView(View view) {
        tv_title.setText("我的咨询");
        tv_right.setText("全部");
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setEmptyText("暂无咨询消息");
        // The adapter starts with showList, the same list later passed to updateListView.
        adapter = new ChatAllHistoryAdapter(getActivity(), showList);
        listView.setAdapter(adapter);
        optionAll = new OptionsBean(R.drawable.screens_ic_chat_all, "全部");
        optionSingle = new OptionsBean(R.drawable.screens_ic_chat_single, "单聊");
        optionGroup = new OptionsBean(R.drawable.screens_ic_chat_group, "群聊");
    }

    @Override
    protected void initListener() {
        tv_right.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the cached allList; it does not read the chat SDK again.
                showConversations();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                if (screeningPopupWindow == null) {
                    List<OptionsBean> options = new ArrayList<OptionsBean>();
                    options.add(optionAll);
                    options.add(optionSingle);
                    options.add(optionGroup);
                    screeningPopupWindow = new ChatScreeningPopupWindow(getActivity(),
                            new ChatScreeningPopupWindow.ScreeningCallBack() {
                                @Override
                                public void callBack(OptionsBean option) {
                                    // Options are compared by identity; any option other than
                                    // single or group, including the all option, resets the filter
                                    // to all.
                                    filter = option == optionSingle ? FILTER_SINGLE
                                            : option == optionGroup ? FILTER_GROUP : FILTER_ALL;
                                    tv_right.setText(option.getTitle());
                                    screeningPopupWindow.dismiss();
                                    showConversations();
                                }
                            }, options);
                }
                if (screeningPopupWindow.isShowing()) {
                    screeningPopupWindow.dismiss();
                } else {
                    screeningPopupWindow.showAsDropDown(layout_chat_title, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count header views: with one header, a tap on position 1 maps to
        // showList index 0, and taps on headers fall out of range and are ignored.
        position = position - listView.getRefreshableView().getHeaderViewsCount();
        if (position < 0 || position >= showList.size()) {
            return;
        }
        ConversationBean bean = showList.get(position);
        // The map is keyed by the bean objects made in the latest refresh, which are the ones
        // showList holds.
        EMConversation conversation = conversations.get(bean);
        if (conversation == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // Group chats pass the group id and single chats the peer account, both taken from the
        // conversation's user name.
        if (isGroup(conversation)) {
            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
            intent.putExtra("groupId", conversation.getUserName());
        } else {
            intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
            intent.putExtra("userId", conversation.getUserName());
        }
        intent.putExtra("strTitle", bean.getRealname());
        // 发消息时带上自己的头像和名字
        if ("2".equals(roleStr)) {
            // If the profile for the current role is not loaded, no avatar or name extras are
            // sent.
            if (MyApplication.getInstance().doctorBean != null) {
                intent.putExtra("avatar", MyApplication.getInstance().doctorBean.getAvatar());
                intent.putExtra("realname", MyApplication.getInstance().doctorBean.getRealname());
            }
        } else if (MyApplication.getInstance().brokersBean != null) {
            intent.putExtra("avatar", MyApplication.getInstance().brokersBean.getAvatar());
            intent.putExtra("realname", MyApplication.getInstance().brokersBean.getRealname());
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Since onResume follows onActivityCreated, the first display rebuilds the list twice.
        if (adapter != null) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && adapter != null) {
            refresh();
        }
    }

    /**
     * 120：收到新消息或消息已读，重新读取会话
     */
    public void onEventMainThread(Integer type) {
        // The 125 and 126 events this fragment posts are also Integers and reach this method, but
        // only 120 triggers a refresh, so posting them causes no loop.
        if (120 == type.intValue() && adapter != null) {
            refresh();
        }
    }

    /**
     * 从环信读出全部会话，转成列表项并按时间排序
     */
    private void refresh() {
        // The list and the map are cleared together, so the map only holds beans from this pass.
        allList.clear();
        conversations.clear();
        int unread = 0;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            List<EMMessage> messages = conversation.getAllMessages();
            // Conversations without messages are skipped: there is no last message to show, and
            // their unread count is not added.
            if (messages == null || messages.isEmpty()) {
                continue;
            }
            ConversationBean bean = toConversationBean(conversation, messages);
            // For example, conversations with 3 and 0 unread messages give 3, so 125 is posted.
            unread += bean.getUnreadcount();
            allList.add(bean);
            conversations.put(bean, conversation);
        }
        // Sorting happens before filtering, so showList keeps the sorted order.
        Collections.sort(allList, new DateComparator());
        showConversations();
        listView.onRefreshComplete();
        EventBus.getDefault().post(unread > 0 ? 125 : 126);
    }

    private ConversationBean toConversationBean(EMConversation conversation, List<EMMessage> messages) {
        EMMessage last = messages.get(messages.size() - 1);
        // Starts as the account name; later code compares against it to see whether a display name
        // was found.
        String name = conversation.getUserName();
        String avatar = null;
        String groupName = null;
        int status;
        if (isGroup(conversation)) {
            // 1 marks a single chat and 2 a group; showConversations filters on these values.
            status = 2;
            // If the local group is unknown or unnamed, the group id stays as the name.
            EMGroup group = EMGroupManager.getInstance().getGroup(conversation.getUserName());
            if (group != null && group.getGroupName() != null) {
                name = group.getGroupName();
            }
            groupName = name;
        } else {
            status = 1;
            // 对方的名字和头像在他发来的消息里
            for (int i = messages.size() - 1; i >= 0; i--) {
                EMMessage message = messages.get(i);
                // The scan stops at the newest received message even if it has no real_name, so
                // older messages are never consulted for a name, and the avatar comes from that
                // same message.
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    String realName = message.getStringAttribute("real_name", null);
                    if (realName != null && realName.length() > 0) {
                        name = realName;
                    }
                    avatar = message.getStringAttribute("head_image", null);
                    break;
                }
            }
            // A name still equal to the account means none was found: a cached server answer then
            // supplies name and avatar; otherwise a lookup starts and the row shows the account
            // for now.
            if (name.equals(conversation.getUserName())) {
                MemberBean member = members.get(name);
                if (member != null) {
                    name = member.getRealname();
                    avatar = member.getAvatar();
                } else {
                    lookUpMember(conversation.getUserName());
                }
            }
        }
        // Formatted to the minute in the device's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(last.getMsgTime()));
        // The unread count comes from the SDK conversation and feeds the total summed in refresh.
        return new ConversationBean(null, name, getDescription(last), time,
                conversation.getUnreadMsgCount(), status, 0, avatar, groupName, null, null);
    }

    /**
     * 向服务器查环信账号对应的用户（getFriendEasemob），查到后重新显示列表；每个账号只查一次，请求失败时下次再查
     */
    private void lookUpMember(final String username) {
        // HashSet.add returns false for an account already present, so one call both checks and
        // marks it; nothing is sent when getNetType returns 0.
        if (TUtils.getNetType(getActivity()) == 0 || !lookingUp.add(username)) {
            return;
        }
        NetworkTask.getInstance().getFriendEasemob(username, new ResponseCallback<MemberBean>(
                new TypeToken<JsonBean<MemberBean>>() {
                }.getType()) {
            @Override
            public void onSuccess(MemberBean member) {
                // Once cached, the next refresh finds the member and does not call lookUpMember
                // again for this account.
                members.put(username, member);
                // The answer may arrive after the fragment is detached; refresh touches views, so
                // it runs only while the fragment is added.
                if (isAdded()) {
                    refresh();
                }
            }

            @Override
            public void onFail(String code, String errorMessage) {
            }

            @Override
            public void onRequestFail() {
                lookingUp.remove(username);
            }
        });
    }

    private String getDescription(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            return ((TextMessageBody) message.getBody()).getMessage();
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            return "[图片]";
        } else if (message.getType() == EMMessage.Type.VOICE) {
            return "[语音]";
        }
        // Types other than text, image and voice get an empty preview.
        return "";
    }

    private boolean isGroup(EMConversation conversation) {
        return conversation.getType() == EMConversation.EMConversationType.GroupChat;
    }

    /**
     * 按筛选条件和搜索文字取出要显示的会话
     */
    private void showConversations() {
        // Trimmed, so a search of only spaces shows every conversation the type filter allows.
        String key = et_search.getText().toString().trim();
        showList.clear();
        for (ConversationBean bean : allList) {
            // With the single filter, groups (status 2) are skipped; with the group filter, single
            // chats (status 1) are skipped.
            if (filter == FILTER_SINGLE && bean.getStatus() != 1) {
                continue;
            }
            if (filter == FILTER_GROUP && bean.getStatus() != 2) {
                continue;
            }
            // Matching is a case-sensitive substring test on the display name; rows with no name
            // drop out whenever a key is set.
            if (key.length() > 0 && (bean.getRealname() == null || !bean.getRealname().contains(key))) {
                continue;
            }
            showList.add(bean);
        }
        adapter.updateListView(showList);
    }

    /**
     * 是否正在按名字搜索（搜索框里有文字）
     */
    public boolean isOnSearchStatus() {
        // Counts untrimmed text, so spaces alone count as searching here although
        // showConversations ignores them.
        return et_search != null && et_search.getText().length() > 0;
    }

    /**
     * 结束搜索：清空搜索框、收起键盘，显示全部会话
     */
    public void finishSearchStatus() {
        if (et_search != null) {
            // Clearing the text fires afterTextChanged, which re-shows the list under the current
            // type filter.
            et_search.setText("");
            et_search.clearFocus();
            KeyBoardUtil.hideKeyBoard(getActivity(), et_search.getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
