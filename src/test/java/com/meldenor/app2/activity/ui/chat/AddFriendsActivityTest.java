/*
 * Covers the chat friend screen, which lists invitations in a pull-to-refresh list, searches
 * patients by phone and matches phone contacts to registered users. The @Before method logs out of
 * EMChatManager, signs in as a doctor and waits for the chat login before building the screen. The
 * row helpers read the adapter while skipping the list's header views. Each test reaches
 * DetailedInformationActivity, where an invitation is accepted, a request is sent, or a contact is
 * offered for adding; the first test also sends a chat message and checks its status.
 */
package com.meldenor.app2.activity.ui.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ChatActivity;
import com.meldenor.app2.activity.ui.PhoneContent;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class AddFriendsActivityTest extends AppTestCase {
    private AddFriendsActivity friends;
    private ListView list;

    /** Signed in, the host starts the screen through its manifest entry. */
    @Before
    public void openFriends() {
        // Logging out first means the wait below sees a chat login made by this sign-in, not one
        // left over from an earlier test.
        EMChatManager.getInstance().logout();
        signInAsDoctor();
        waitFor("chat sign-in", () -> EMChatManager.getInstance().getCurrentUser() != null);
        friends = Robolectric.buildActivity(AddFriendsActivity.class, new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), AddFriendsActivity.class.getName())).setup().get();
        list = ((PullToRefreshListView) friends.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Row i of the invitations (data rows from 0). */
    private View row(int i) {
        // Adapter positions include the header views, so the data index is offset by the header
        // count.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private int rows() {
        // A null adapter counts as zero rows, so the waits can poll before the list is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void acceptsAPatientsInvitationThenChatsWithThem() {
        waitFor("the invitation", () -> rows() == 1);
        assertEquals("陈患者", rowText(0, R.id.tv_name));
        row(0).findViewById(R.id.btn_accept).performClick();
        DetailedInformationActivity details = next(DetailedInformationActivity.class);
        assertEquals("对方给我留言：张医生您好，我是陈患者，想向您咨询血压的问题", text(details, R.id.tv_message));
        assertEquals("同意添加为好友", text(details, R.id.btn_operation));
        click(details, R.id.btn_operation);
        waitFor("accepted", details::isFinishing);
        assertEquals("添加成功", latestToast());

        // Once the list reloads, the accepted invitation is still row 0 and reads as added.
        waitFor("the list shows the new friend", () -> "已添加".equals(rowText(0, R.id.tv_accept_prompt)));
        // The click passes no view, only the position just after the headers, which must be enough
        // to open the chat for row 0.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("陈患者", text(chat, R.id.tv_title));
        type(chat, R.id.et_msg, "您好，血压量了吗？");
        click(chat, R.id.tv_sendMsg);
        // The conversation is keyed by the patient's chat user name, and its last message must
        // have reached SUCCESS.
        List<EMMessage> sent = EMChatManager.getInstance().getConversation("pat_1002").getAllMessages();
        assertEquals(EMMessage.Status.SUCCESS, sent.get(sent.size() - 1).status);
    }

    @Test
    public void findsAPatientByPhoneAndAsksThemToBeFriends() {
        waitFor("the invitations", () -> rows() == 1);
        EditText search = (EditText) friends.findViewById(R.id.et_search);
        search.setText("13900009999");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unregistered number only shows a toast and opens nothing.
        waitFor("not found", () -> "该手机号还没有注册".equals(latestToast()));

        search.setText("13900001001");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DetailedInformationActivity details = next(DetailedInformationActivity.class);
        assertEquals("王患者", text(details, R.id.tv_associator_name));
        type(details, R.id.et_remark, "我是张医生，加个好友方便复诊");
        click(details, R.id.btn_operation);
        waitFor("asked", details::isFinishing);

        // The new request is listed first, above the existing invitation, so the count goes from 1
        // to 2.
        waitFor("the request listed", () -> rows() == 2);
        assertEquals("王患者", rowText(0, R.id.tv_name));
        assertEquals("等待验证", rowText(0, R.id.tv_accept_prompt));
    }

    @Test
    public void matchesThePhonesContactsWithTheServicesUsers() {
        // Three contacts are given as name and number pairs. The test expects two matches, and the
        // second is shown as 13800009999, so its prefix, spaces and dashes are stripped.
        PhoneContent.inContacts("王先生", "139 0000 1001", "刘阿姨", "+86 138-0000-9999", "物业", "010-65001234");
        click(friends, R.id.rl_txl_addfriends);
        MobileCommunicationActivity contacts = next(MobileCommunicationActivity.class);
        ListView found = ((PullToRefreshListView) contacts.findViewById(R.id.listview)).getRefreshableView();
        int first = found.getHeaderViewsCount();
        // Exactly two match rows follow the headers: the registered user first, then the
        // unregistered mobile.
        waitFor("the matches", () -> found.getAdapter().getCount() == first + 2);
        View registered = found.getAdapter().getView(first, null, found);
        assertEquals("王患者", ((TextView) registered.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("添加", ((TextView) registered.findViewById(R.id.tv_operation)).getText().toString());
        View other = found.getAdapter().getView(first + 1, null, found);
        assertEquals("13800009999", ((TextView) other.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("邀请", ((TextView) other.findViewById(R.id.tv_operation)).getText().toString());

        // Tapping the registered match opens its add-friend detail screen.
        found.performItemClick(registered, first, 0);
        DetailedInformationActivity details = next(DetailedInformationActivity.class);
        assertEquals("王患者", text(details, R.id.tv_associator_name));
        assertEquals("添加为好友", text(details, R.id.btn_operation));
    }
}
