/*
 * Checks the doctor's consultations tab and offers helpers that other tests use to reach a chat.
 * consultations signs in and waits for the chat account, chatWithWang has a patient write and
 * opens that conversation, and openFirstConversation opens the first listed row. The test feeds
 * messages through the chat manager, then checks names, last message and unread count, the type
 * filter, the search box, and opening a chat, which hides the unread badge.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ChatActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class ChatFragmentTest extends AppTestCase {
    private View tab;
    private ListView list;

    @Before
    public void signOutOfChat() {
        // Logging out of chat first means each test starts with no chat user, so consultations
        // waits for a sign-in of its own.
        EMChatManager.getInstance().logout();
    }

    /** The consultations tab of a signed-in doctor, once the chat account has signed in. */
    public static View consultations() {
        DoctorMainActivity main = signInAsDoctor();
        // The tab is read only once the chat account has a current user.
        waitFor("chat sign-in", () -> EMChatManager.getInstance().getCurrentUser() != null);
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatFragment).findFirst().get().getView();
    }

    /** Signs in, lets 王患者 (pat_1001) write, opens the conversation from the consultations tab. */
    public static ChatActivity chatWithWang() {
        View tab = consultations();
        EMChatManager.getInstance().receiveTextMessage("pat_1001", "张医生您好",
                Collections.singletonMap("real_name", "王患者"));
        return openFirstConversation(tab);
    }

    /** Opens the first conversation the consultations tab lists, once it lists one. */
    public static ChatActivity openFirstConversation(View tab) {
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.listview)).getRefreshableView();
        // Data rows exist once the count passes the header count.
        waitFor("the conversation", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // A position equal to the header count is the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        return next(ChatActivity.class);
    }

    private void openTab() {
        tab = consultations();
        list = ((PullToRefreshListView) tab.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Names shown by the rows, top first. */
    private String names() {
        StringBuilder out = new StringBuilder();
        // The loop covers data rows only; an empty list gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            // A comma goes before every name but the first.
            out.append(out.length() == 0 ? "" : ",").append(rowText(i, R.id.tv_name));
        }
        return out.toString();
    }

    /** Row i (data rows from 0) as the list shows it. */
    private View row(int i) {
        // Adding the header count makes 0 the first data row; each call builds a fresh view from
        // current data.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsPatientsConversationsFiltersThemAndOpensOne() {
        openTab();
        EMChatManager.getInstance().receiveTextMessage("pat_1001", "张医生您好",
                Collections.singletonMap("real_name", "王患者"));
        EMChatManager.getInstance().receiveTextMessage("pat_1001", "我最近总是头晕",
                Collections.singletonMap("real_name", "王患者"));
        // no name in the message: the tab asks the server whose chat account it is
        EMChatManager.getInstance().receiveTextMessage("pat_1002", "在吗", null);
        // The row order is not fixed, so the test waits for both names and then works out which
        // row is which.
        waitFor("both patients listed", () -> names().contains("陈患者") && names().contains("王患者"));
        // Index 0 or 1 is picked by the first name shown; the patient who wrote twice must show
        // the later message and an unread count of 2.
        int wang = names().startsWith("王") ? 0 : 1;
        assertEquals("我最近总是头晕", rowText(wang, R.id.tv_content));
        assertEquals("2", rowText(wang, R.id.tv_unread_number));

        tab.findViewById(R.id.tv_right).performClick();
        // The filter choices sit in a popup window, taken as the latest one the application shadow
        // recorded.
        ViewGroup options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_options);
        options.getChildAt(2).performClick();   // 群聊
        assertEquals("群聊", ((TextView) tab.findViewById(R.id.tv_right)).getText().toString());
        // There is no group conversation, so the group filter leaves no rows.
        assertEquals("", names());
        options.getChildAt(0).performClick();   // 全部
        ((EditText) tab.findViewById(R.id.et_search)).setText("王");
        // With the filter back on all, the search text narrows the list to the one matching name.
        assertEquals("王患者", names());

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("王患者", text(chat, R.id.tv_title));
        assertEquals("pat_1001", chat.getToChatUsername());
        // Idling lets the tab refresh after the chat opens, after which the first row's unread
        // badge is INVISIBLE rather than GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.layout_unread).getVisibility());
    }
}
