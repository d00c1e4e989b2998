/*
 * Reads the phone's contacts, sends their mobile numbers to the server for matching, and shows the
 * matches in a pull-to-refresh list. onCreate wires the views and puts the list into its
 * refreshing state. Each refresh calls matchContacts, which reads the contacts with readContacts
 * and then, on success, refills the shared list field that ContactAdapter draws from. Tapping a
 * row opens DetailedInformationActivity with the chosen contact and the logged-in user's own id,
 * avatar and name.
 */
package com.meldenor.app2.activity.ui.chat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.ServiceMobileCommunicationBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.widget.circleimg.CircleImageView;
import com.meldenor.app2.widget.listview.PullToRefreshBase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.StringUtils;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录添加好友：读出手机通讯录里的手机号，交给服务器匹配（getServiceMobileCommunication），
 * 列出匹配结果。已注册的联系人点击后加为好友，未注册的点击后发送邀请（都在 DetailedInformationActivity 里完成）。
 */
public class MobileCommunicationActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageButton ib_back;
    private PullToRefreshListView pullListView;
    /**
     * The list object the adapter reads, so its contents are cleared and refilled in place and the
     * field is never reassigned.
     */
    private List<ServiceMobileCommunicationBean> list = new ArrayList<ServiceMobileCommunicationBean>();
    /**
     * Created in initView, so it exists before any refresh can call notifyDataSetChanged on it.
     */
    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_communication);
        // findViewById must run first, because initView and initListener use the views it assigns.
        findViewById();
        initView();
        initListener();
        // Starts in the refreshing state so the screen does not sit idle while the first match is
        // loaded.
        pullListView.setRefreshing();
    }

    @Override
    protected void findViewById() {
        // tv_title is not declared here, so it is a field inherited from BaseActivity.
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void initView() {
        tv_title.setText("通讯录好友");
        // Only a downward pull from the top starts a refresh; there is no load-more from the end.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setEmptyText("通讯录中没有可添加的好友");
        adapter = new ContactAdapter();
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        pullListView.setOnItemClickListener(this);
        pullListView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each refresh reads the contacts again and asks the server again, so contacts added since
        // the last refresh are included.
        matchContacts();
    }

    /**
     * 读出通讯录中的手机号（去掉空格、横线和 +86），键为手机号，值为联系人姓名
     */
    private Map<String, String> readContacts() {
        // A LinkedHashMap keeps the cursor order and makes keySet and values iterate in the same
        // order, which keeps each name paired with its number when both are joined later.
        Map<String, String> contacts = new LinkedHashMap<String, String>();
        Cursor cursor = null;
        try {
            // The projection order fixes the column indexes used below: 0 is the display name and
            // 1 is the number.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // query may return null, so a null cursor is treated as an empty address book.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                // Spaces and dashes are removed before the prefix check, for example "+86
                // 130-0000-0000" becomes "+8613000000000" and then "13000000000".
                number = number.replaceAll("[\\s-]", "");
                // Only a leading "+86" is stripped; any other prefix is kept and left for
                // isHandset to judge.
                if (number.startsWith("+86")) {
                    number = number.substring(3);
                }
                // When the same number appears under several contacts, the first name read is kept
                // and the later ones are skipped.
                if (StringUtils.isHandset(number) && !contacts.containsKey(number)) {
                    String name = cursor.getString(0);
                    // Commas become spaces because the names are later joined with commas; a comma
                    // left inside a name would split it and shift every later name against its
                    // number.
                    contacts.put(number, name == null ? "" : name.replace(",", " "));
                }
            }
        } catch (Exception e) {
            // 没有读通讯录的权限时当作通讯录为空
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * 把通讯录的姓名和手机号（逗号分隔、一一对应）交给服务器匹配
     */
    private void matchContacts() {
        Map<String, String> contacts = readContacts();
        // With no usable numbers, the old results are cleared and the refresh is ended here,
        // because no request will be made to end it.
        if (contacts.isEmpty()) {
            list.clear();
            adapter.notifyDataSetChanged();
            pullListView.onRefreshComplete();
            ToastUtils.showMessage("未读取到通讯录中的手机号", this);
            return;
        }
        // A network type of 0 is treated as offline; the previous results stay on screen.
        if (TUtils.getNetType(this) == 0) {
            ToastUtils.showMessage("未连接网络", this);
            pullListView.onRefreshComplete();
            return;
        }
        // Both strings come from the same LinkedHashMap, so the nth name belongs to the nth
        // number.
        String names = TextUtils.join(",", contacts.values());
        String mobiles = TextUtils.join(",", contacts.keySet());
        // Cancels a request that is still running so its late reply cannot overwrite the newer
        // results; httpRequest is inherited from BaseActivity.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        // The anonymous TypeToken subclass captures the full generic type
        // JsonBean<List<ServiceMobileCommunicationBean>>, which Gson needs to parse the reply
        // envelope and its list.
        httpRequest = NetworkTask.getInstance().getServiceMobileCommunication(names, mobiles,
                new ResponseCallback<List<ServiceMobileCommunicationBean>>(
                        new TypeToken<JsonBean<List<ServiceMobileCommunicationBean>>>() {
                        }.getType()) {
                    @Override
                    public void onRequestFinish() {
                        super.onRequestFinish();
                        // The refresh indicator is ended in onRequestFinish rather than in
                        // onSuccess or onFail.
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(List<ServiceMobileCommunicationBean> beans) {
                        // Replacing the contents rather than the list object keeps the adapter
                        // pointing at the same list.
                        list.clear();
                        list.addAll(beans);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String status, String msg) {
                        // Uses the server's message when it has one, otherwise the generic
                        // load-failure text.
                        ToastUtils.showMessage(TextUtils.isEmpty(msg) ? getString(R.string.str_loadDataFail) : msg,
                                MobileCommunicationActivity.this);
                    }

                    @Override
                    public void onRequestFail() {
                        // On a failed request the list keeps its previous contents.
                        ToastUtils.showMessage(getString(R.string.str_loadDataFail), MobileCommunicationActivity.this);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so they are subtracted; with one header, a tap at
        // position 1 maps to list index 0.
        position = position - pullListView.getRefreshableView().getHeaderViewsCount();
        // Taps on header or footer rows fall outside the list and are ignored.
        if (position < 0 || position >= list.size()) {
            return;
        }
        ServiceMobileCommunicationBean bean = list.get(position);
        // A loginType of "2" reads the user's details from doctorBean, and any other value reads
        // them from brokersBean.
        boolean isDoctor = "2".equals(MyApplication.getInstance().loginType);
        Intent intent = new Intent(this, DetailedInformationActivity.class);
        // 已注册的加为好友，未注册的发送邀请
        intent.putExtra("type", bean.getIs_register() == 1 ? DetailedInformationActivity.ADDFRIENDS
                : DetailedInformationActivity.SENDINVITATION);
        intent.putExtra("chatType", DetailedInformationActivity.CHATTYPE_SINGLE);
        // The bean is passed as an intent extra, so it must be Serializable or Parcelable.
        intent.putExtra("serviceMobileCommunicationBean", bean);
        // These three extras describe the logged-in user, not the tapped contact.
        intent.putExtra("userId", isDoctor ? MyApplication.getInstance().doctorBean.getEasemobusername()
                : MyApplication.getInstance().brokersBean.getEasemobusername());
        intent.putExtra("avatar", isDoctor ? MyApplication.getInstance().doctorBean.getAvatar()
                : MyApplication.getInstance().brokersBean.getAvatar());
        intent.putExtra("realname", isDoctor ? MyApplication.getInstance().doctorBean.getRealname()
                : MyApplication.getInstance().brokersBean.getRealname());
        startActivity(intent);
    }

    /**
     * 匹配结果的一行：头像、姓名、手机号，右侧为"添加"或"邀请"
     */
    class ContactAdapter extends BaseAdapter {
        /**
         * Reads the activity's list directly, so each change to it must be followed by
         * notifyDataSetChanged.
         */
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder vh;
            if (view == null) {
                vh = new ViewHolder();
                // A new row view is inflated only when there is no recycled view; a recycled view
                // brings its ViewHolder in its tag.
                view = LayoutInflater.from(MobileCommunicationActivity.this).inflate(R.layout.item_mobile_communication, null);
                vh.img_doctorHead = (CircleImageView) view.findViewById(R.id.img_doctorHead);
                vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
                vh.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                vh.tv_operation = (TextView) view.findViewById(R.id.tv_operation);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            ServiceMobileCommunicationBean bean = list.get(position);
            // A new load is started on every bind, so a recycled row does not keep the previous
            // contact's avatar.
            ImageLoader.getInstance().displayImage(bean.getAvatar(), vh.img_doctorHead, MyApplication.getDocImgOption());
            vh.tv_name.setText(bean.getRealname());
            vh.tv_phone.setText(bean.getMobile());
            // Uses the same is_register test as onItemClick, so the label always matches what a
            // tap will do.
            vh.tv_operation.setText(bean.getIs_register() == 1 ? "添加" : "邀请");
            return view;
        }
    }

    /**
     * Holds a row's child views so that lookups happen only once per inflated row.
     */
    class ViewHolder {
        CircleImageView img_doctorHead;
        TextView tv_name;
        TextView tv_phone;
        TextView tv_operation;
    }
}
