/*
 * Shows the logged-in user's friend invitations and lets them look up a new friend by phone
 * number. onCreate binds the views, then initView picks the user id from the doctor or broker
 * account in MyApplication and loads the invitation list. getFriends and FriendSearch share the
 * httpRequest field and the progress dialog, so a new request cancels the one it replaces. Loaded
 * invitations go into the shared list and then through setAdapter, and integer events from
 * EventBus trigger a reload. Row clicks, the adapter's row button and a search hit open chat or
 * detail screens, with extras taken from the invitation or the logged-in account.
 */
package com.meldenor.app2.activity.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.activity.ui.ChatActivity;
import com.meldenor.app2.adapter.AddFriendsAdapter;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.FriendInvitationBean;
import com.meldenor.app2.json.bean.MemberBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友界面
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {

    /**Title**/
    private TextView tv_title;
    private ImageButton ib_back;

    /**Content**/
    private PullToRefreshListView pullListView;
    private ListView listView;
    private RelativeLayout rl_txl_addfriends;
    private EditText et_search;
    /**
     * Reused by onClick and onItemClick; each click builds a fresh Intent before starting it.
     */
    private Intent intent;
    private View headbar_layout;
    private TextView tv_prompt;
    private InputMethodManager inputMethodManager;
    /**
     * Numeric id of the logged-in account; onItemClick compares it with an invitation's user_id to
     * find the other party.
     */
    private int userid;

    /**
     * The same list object is passed to AddFriendsAdapter, and getFriends refills it in place
     * rather than assigning a new list.
     */
    private List<FriendInvitationBean> list =new ArrayList<FriendInvitationBean>() ;
    private BaseAdapter adapter;
    /**
     * Longest input the search box keeps; afterTextChanged trims anything past this length.
     */
    private int num = 11;

    /**
     * Caps the phone-number box at num characters by removing the character just typed once the
     * text grows too long.
     */
    TextWatcher mobileTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the new text so afterTextChanged can check its length.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = et_search.getSelectionStart();
            selectionEnd = et_search.getSelectionEnd();
            // Example: with 11 digits and the cursor at the end, typing a 12th gives
            // selectionStart = selectionEnd = 12, so delete(11, 12) removes that digit and the
            // cursor goes to min(12, 11) = 11.
            if (temp.length() > num) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                // setText runs this watcher again, but the text is now num characters long, so the
                // length check stops further trimming.
                et_search.setText(s);
                et_search.setSelection(Math.min(tempSelection, et_search.length()));//设置光标在最后
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before findViewById, initView and initListener run below, because all
        // three read the bound fields.
        setContentView(R.layout.layout_common_sidebar_title_listview);
        // Registers for onEventMainThread; onDestroy unregisters this activity.
        EventBus.getDefault().register(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens, even though the search box is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        findViewById();
        initView();
        initListener();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refreshing is turned off in initView, so both pull callbacks only reset the widget's
        // refreshing state.
        pullListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            case R.id.rl_txl_addfriends:
                intent = new Intent(this, MobileCommunicationActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        rl_txl_addfriends = (RelativeLayout) findViewById(R.id.rl_txl_addfriends);
        // The inner ListView is what gets the header view and what supplies getHeaderViewsCount in
        // onItemClick.
        listView = pullListView.getRefreshableView();
        et_search = (EditText) findViewById(R.id.et_search);

    }

    @Override
    protected void initView() {
        // loginType "2" selects doctorBean; any other value reads brokersBean, whose id is a
        // string and has to be parsed.
        if ("2".equals(MyApplication.getInstance().loginType)) {
            userid=MyApplication.getInstance().doctorBean.getId();
        }else{
            // Integer.parseInt throws NumberFormatException if the broker id is not a plain
            // integer.
            userid = Integer.parseInt(MyApplication.getInstance().brokersBean.getId());
        }

        tv_title.setText(getString(R.string.str_addfriends));
        et_search.setHint("输入手机号添加好友");
        // Brings up a numeric keyboard, matching the phone-number search.
        et_search.setInputType(InputType.TYPE_CLASS_NUMBER);
        rl_txl_addfriends.setVisibility(View.VISIBLE);
        // Pull-to-refresh is disabled, so the list only reloads through getFriends.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Starts the first load; the adapter and header are created only when a successful
        // response arrives.
        getFriends();
    }

    /**
     * Adds the "新的好友" header row. It is called only once, the first time setAdapter runs.
     */
    public void initLayout(){
        headbar_layout = LayoutInflater.from(this).inflate(R.layout.layout_addfriends_top_prompt, null);
        tv_prompt = (TextView) headbar_layout.findViewById(R.id.tv_prompt);
        tv_prompt.setText("新的好友");
        tv_prompt.setTextColor(getResources().getColor(R.color.order_appointment_textColor));
        // A null data object with isSelectable false keeps the header from being clicked, which is
        // why onItemClick only gets invitation rows.
        listView.addHeaderView(headbar_layout, null, false);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        rl_txl_addfriends.setOnClickListener(this);
        et_search.setOnEditorActionListener(new MyOnEditorActionListener());
        et_search.addTextChangedListener(mobileTextWatcher);
        pullListView.setOnTouchListener(new MyOnTouchListener());
        pullListView.setOnScrollListener(new ListScrollListener());
        pullListView.setOnItemClickListener(this);
    }


    public void setAdapter(){
        // The first successful load adds the header, then attaches the adapter. On older Android
        // versions ListView needs headers added before setAdapter. Later loads only refresh the
        // adapter that is already attached.
        if (adapter == null) {
            initLayout();
            pullListView.setEmptyText("暂时没有新的添加好友消息！");
            adapter= new AddFriendsAdapter(this ,userid, list ,new MyOnAcceptingInvitationsClickListener());
            pullListView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 123 (a friend added) or 124 (an invitation accepted) reloads the invitation list.
     */
    public void onEventMainThread(Integer value) {
        // Integer events with any other value are ignored.
        if (123 == value || 124 == value) {
            getFriends();
        }
    }

    /**
     * 获取好友邀请列表
     */
    private void getFriends() {
        // The dialog is closed in onRequestFinish, or straight away in the no-network branch
        // below.
        showDialog();
        int netType = TUtils.getNetType(this);
        // A network type of 0 is handled as no connection: a toast is shown and no request is
        // sent.
        if(netType!=0){
            // Only one request is kept in httpRequest. Any earlier list load or search is
            // cancelled before this one takes its place.
            if(httpRequest!=null){
                httpRequest.cancel();
            }
            // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
            // JsonBean wrapper around a list of invitations.
            Type type = new TypeToken<JsonBean<List<FriendInvitationBean>>>() {
            }.getType();
            httpRequest = NetworkTask.getInstance().getFriendInviteList(new ResponseCallback<List<FriendInvitationBean>>(type) {
                @Override
                public void onRequestFinish() {
                    super.onRequestFinish();
                    disMissDialog();
                }

                @Override
                public void onFail(String status, String msg) {
                    // Shows the server's message when there is one, and otherwise the generic
                    // load-failed string.
                    ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg, getApplicationContext());
                }

                @Override
                public void onRequestFail() {
                    ToastUtils.showMessage(getString(R.string.str_loadDataFail), getApplicationContext());
                }

                @Override
                public void onSuccess(List<FriendInvitationBean> data) {
                    // Replaces the contents instead of appending, so a reload after an EventBus
                    // event never duplicates rows.
                    list.clear();
                    list.addAll(data);
                    setAdapter();
                }
            });
        }else{
            ToastUtils.showMessage("未连接网络",getApplicationContext());
            disMissDialog();
        }
    }
    /**
     * Searches for a member by phone number with the same dialog, network check and request
     * cancelling as getFriends, but parses a single MemberBean.
     */
    private void FriendSearch(String number) {
        showDialog();
        int netType = TUtils.getNetType(this);
        if(netType!=0){
            if(httpRequest!=null){
                httpRequest.cancel();
            }
            Type type = new TypeToken<JsonBean<MemberBean>>() {
            }.getType();
            httpRequest = NetworkTask.getInstance().FriendSearch(number, new ResponseCallback<MemberBean>(type) {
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
                public void onSuccess(MemberBean memberBean) {
                    // A match opens the detail screen in ADDFRIENDS mode. The found member goes in
                    // as memberBean, and the logged-in account's user name, avatar and real name
                    // go alongside it.
                    Intent intent = new Intent(AddFriendsActivity.this, DetailedInformationActivity.class);
                    intent.putExtra("type", DetailedInformationActivity.ADDFRIENDS);
                    intent.putExtra("chatType", DetailedInformationActivity.CHATTYPE_SINGLE);
                    intent.putExtra("userId", "2".equals(MyApplication.getInstance().loginType) ? MyApplication.getInstance().doctorBean.getEasemobusername() :
                            MyApplication.getInstance().brokersBean.getEasemobusername());
                    intent.putExtra("avatar", "2".equals(MyApplication.getInstance().loginType) ? MyApplication.getInstance().doctorBean.getAvatar() :
                            MyApplication.getInstance().brokersBean.getAvatar());
                    intent.putExtra("realname", "2".equals(MyApplication.getInstance().loginType) ? MyApplication.getInstance().doctorBean.getRealname() :
                            MyApplication.getInstance().brokersBean.getRealname());
                    intent.putExtra("memberBean",memberBean);
                    startActivity(intent);
                }
            });
        }else{
            ToastUtils.showMessage("未连接网络",getApplicationContext());
            disMissDialog();
        }
    }
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Hides the keyboard from the window that has focus; it is called on search, on every
        // touch and on every scroll-state change.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 搜索输入框点击确定按钮
     */
    class MyOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean flag = false;
            // Only the keyboard's search action is handled and consumed. Other actions return
            // false and keep their default behaviour.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                try{
                    // 隐藏键盘
                    hideKeyboard();
                    // 按手机号搜索好友
                    FriendSearch(et_search.getText().toString());
                    // The query is read into FriendSearch before the box is cleared, so clearing
                    // it does not change the search.
                    et_search.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                }
                flag = true;
            }
            return flag;
        }
    }

    /**
     * listView滚动监听
     *
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires on every scroll-state change, including the change back to idle.
            hideKeyboard();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * 屏幕touch监听
     */
    class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();
            // Returning false lets the list still receive the touch, so scrolling and item clicks
            // keep working.
            return false;
        }
    }


    /**
     * Click handler given to AddFriendsAdapter for the per-row button. It expects the clicked
     * view's tag to hold that row's FriendInvitationBean.
     */
    class MyOnAcceptingInvitationsClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // A tag of any other type makes this cast throw ClassCastException.
            FriendInvitationBean friendInvitationBean = (FriendInvitationBean) v.getTag();
            Intent intent = new Intent(AddFriendsActivity.this, DetailedInformationActivity.class);
            // Status 0 opens the details screen with type 0, chatType 1 and the logged-in account's avatar.
            // Every other status uses type 1.
            if(friendInvitationBean.getStatus()==0) {
                intent.putExtra("type", DetailedInformationActivity.ACCEPTINGINVITATIONS);
                intent.putExtra("chatType", DetailedInformationActivity.CHATTYPE_SINGLE);
                intent.putExtra("avatar", "2".equals(MyApplication.getInstance().loginType) ? MyApplication.getInstance().doctorBean.getAvatar() :
                        MyApplication.getInstance().brokersBean.getAvatar());
            }else{
                intent.putExtra("type", DetailedInformationActivity.SENDMESSAGE);
            }
            // Both branches pass the full invitation for the detail screen to show.
            intent.putExtra("friendInvitationBean",friendInvitationBean);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header row, so the header count is subtracted to index into list.
        // Example: with one header, position 1 is list.get(0).
        FriendInvitationBean friendInvitationBean = list.get(position - listView.getHeaderViewsCount());
        // Rows with any status other than 5 do nothing when tapped.
        if(friendInvitationBean.getStatus()==5){
            intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
            // When the logged-in user sent the invitation, the chat partner is the target.
            // Otherwise the partner is the sender, taken from getUser.
            if (userid == friendInvitationBean.getUser_id()) {
                // The chat user name is lower-cased before it is passed to ChatActivity.
                intent.putExtra("userId", friendInvitationBean.getTarget().getEasemobusername().toLowerCase());
                intent.putExtra("strTitle", friendInvitationBean.getTarget().getRealname());
            }else{
                intent.putExtra("userId", friendInvitationBean.getUser().getEasemobusername().toLowerCase());
                intent.putExtra("strTitle", friendInvitationBean.getUser().getRealname());
            }
            // The avatar and realname come from the logged-in account, picked by loginType.
            intent.putExtra("avatar", "2".equals(MyApplication.getInstance().loginType) ? MyApplication.getInstance().doctorBean.getAvatar() :
                    MyApplication.getInstance().brokersBean.getAvatar());
            intent.putExtra("realname", "2".equals(MyApplication.getInstance().loginType) ? MyApplication.getInstance().doctorBean.getRealname() :
                    MyApplication.getInstance().brokersBean.getRealname());
            startActivity(intent);
        }
    }
}
