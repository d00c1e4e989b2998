/*
 * Tests the doctor's chat with conversation "pat_1001" through EMChatManager: sending text with an
 * emoji, paging older messages, marking an arriving message read, a message the chat server
 * refuses, sending album pictures and opening them, starting a picture consultation order by
 * replying, and a picture message row. Each test signs out of chat first, since the chat manager
 * is reached through a static getInstance and outlives earlier tests. phone is a temporary folder
 * that holds album pictures. The row helpers rebuild the last row from the adapter, so they show
 * the adapter's state at that moment and not the last layout.
 */
package com.meldenor.app2.activity.ui;

import static com.meldenor.app2.doctor.fragment.ChatFragmentTest.chatWithWang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.adapter.MessageAdapter;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.ChatFragmentTest;
import com.meldenor.app2.doctor.fragment.OrdersFragment;
import com.meldenor.app2.doctor.fragment.OrdersTest;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import stubs.backend.Store;

public class ChatActivityTest extends AppTestCase {
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    @Before
    public void signOutOfChat() {
        EMChatManager.getInstance().logout();
    }

    private static ListView messages(ChatActivity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The last message's row as the list shows it now. */
    private static View lastRow(ChatActivity chat) {
        ListView list = messages(chat);
        // A null convertView makes the adapter build a new row; with an empty list the index is -1
        // and the call fails.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static EMMessage lastMessage() {
        // The newest message is last in the conversation; an empty conversation makes get(-1)
        // throw.
        List<EMMessage> all = EMChatManager.getInstance().getConversation("pat_1001").getAllMessages();
        return all.get(all.size() - 1);
    }

    @Test
    public void sendsTextAndEmojiWhileThePatientWrites() {
        ChatActivity chat = chatWithWang();
        assertEquals("王患者", text(chat, R.id.tv_title));
        // The bracket token turns into one ImageSpan while the text keeps its characters, as the
        // checks on the content below show.
        type(chat, R.id.et_msg, "哪里不舒服？[):]");
        // The click is not followed by idle; runOneTask runs only the first posted task, so the
        // row is caught while still sending.
        chat.findViewById(R.id.tv_sendMsg).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("sending", View.VISIBLE, shown(lastRow(chat), R.id.progressBar));
        // Running the rest of the queue completes the send and refreshes the row.
        shadowOf(Looper.getMainLooper()).idle();
        View sent = lastRow(chat);
        assertEquals("sent", View.GONE, shown(sent, R.id.progressBar));
        assertEquals(View.GONE, shown(sent, R.id.img_msg_status));
        Spanned content = (Spanned) ((TextView) sent.findViewById(R.id.tv_content)).getText();
        assertEquals("哪里不舒服？[):]", content.toString());
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
        assertEquals("", text(chat, R.id.et_msg));
        assertEquals("pat_1001", lastMessage().getTo());

        // An incoming message is simulated here; null means it carries no extra attributes.
        EMChatManager.getInstance().receiveTextMessage("pat_1001", "头晕三天了", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("头晕三天了", ((TextView) lastRow(chat).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void pullingDownPutsOlderMessagesAbove() {
        View tab = ChatFragmentTest.consultations();
        // Thirty messages with a real_name attribute, so the conversation list can show the
        // patient's name.
        for (int i = 1; i <= 30; i++) {
            EMChatManager.getInstance().receiveTextMessage("pat_1001", "第" + i + "条", Collections.singletonMap("real_name", "王患者"));
        }
        EMChatManager.getInstance().loadAllConversations();   // as at the app's next start: the last one in memory
        ChatActivity chat = ChatFragmentTest.openFirstConversation(tab);
        // Called directly with null; afterwards all 30 messages must be in the list, oldest first.
        chat.onPullDownToRefresh(null);
        ListView list = messages(chat);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof EMMessage) {
                shown.append(((TextMessageBody) ((EMMessage) list.getAdapter().getItem(i)).getBody()).getMessage());
            }
        }
        // The expected text is the 30 message bodies joined in order, from 第1条 to 第30条.
        assertEquals(IntStream.rangeClosed(1, 30).mapToObj(i -> "第" + i + "条").collect(Collectors.joining()), shown.toString());
    }

    @Test
    public void aMessageArrivingInTheOpenChatIsRead() {
        chatWithWang();
        EMChatManager.getInstance().receiveTextMessage("pat_1001", "头晕三天了", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Because the conversation is open on screen, the arriving message counts as read at once.
        assertEquals(0, EMChatManager.getInstance().getConversation("pat_1001").getUnreadMsgCount());
    }

    @Test
    public void aMessageTheChatServerRefusesShowsAsFailed() {
        ChatActivity chat = chatWithWang();
        // 2501 repeats of a two-character string make 5002 characters, a message the chat server
        // refuses.
        type(chat, R.id.et_msg, "很长".repeat(2501));
        click(chat, R.id.tv_sendMsg);
        ListView list = messages(chat);
        // The last laid-out child is read here, after click() has idled the looper.
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, shown(row, R.id.img_msg_status));
        assertEquals(View.GONE, shown(row, R.id.progressBar));
        assertEquals(EMMessage.Status.FAIL, lastMessage().status);
    }

    @Test
    public void sendsPicturesChosenInTheAlbumAndShowsThem() throws Exception {
        // Two pictures under DCIM/Camera are registered in the media store so the album grid lists
        // them.
        PhoneContent.inMediaStore(PhoneContent.pictures(phone.newFolder("DCIM", "Camera"), 2));
        ChatActivity chat = chatWithWang();
        ShadowActivity.IntentForResult pick = pickFromAlbum(chat);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
                PhoneContent.handedOver(pick.intent)).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gridview);
        waitFor("the album", () -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
        // The cell's tag holds the picture's file path; its name is kept to check the upload
        // address later.
        View cell = cells.getAdapter().getView(1, null, cells).findViewById(R.id.image);
        String picked = new java.io.File((String) cell.getTag()).getName();
        cell.performClick();
        click(grid, R.id.btn_confirm);
        // The two activities were built separately, so the grid's result is handed to the chat by
        // hand.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(grid).getResultCode(),
                PhoneContent.handedOver(shadowOf(grid).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_check_img).getVisibility());

        type(chat, R.id.et_msg, "这是化验单");
        click(chat, R.id.tv_sendMsg);
        // The upload and send finish on other threads, so the test waits until the message carries
        // its image address.
        waitFor("the picture sent", () -> !lastMessage().getStringAttribute("image_urls", "").isEmpty());
        String urls = lastMessage().getStringAttribute("image_urls", "");
        // The uploaded address is a number, a dash and the picked file's name under the uploads
        // path.
        assertTrue(urls, urls.matches("http://app.example/uploads/\\d+-" + picked));
        assertEquals("这是化验单", ((TextMessageBody) lastMessage().getBody()).getMessage());
        assertEquals("上传成功", latestToast());

        View row = lastRow(chat);
        assertEquals(View.VISIBLE, shown(row, R.id.layout_chat_imgs));
        ((ViewGroup) row.findViewById(R.id.layout_chat_imgs_top)).getChildAt(0).performClick();
        ImagesActivity images = next(ImagesActivity.class);
        ViewGroup pager = (ViewGroup) images.findViewById(R.id.vp_images);
        // One picture sent gives one page in the viewer.
        assertEquals(1, pager.getChildCount());
        ImageView photo = (ImageView) pager.getChildAt(0);
        // A width above zero means the picture has been laid out as well as loaded, so its centre
        // can be tapped.
        waitFor("the picture loaded", () -> photo.getDrawable() instanceof BitmapDrawable && photo.getWidth() > 0);
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // A down and an up 50 ms apart at the same point make a tap; a second of looper time lets
        // delayed tap handling run.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("a tap closes the picture", images.isFinishing());
    }

    @Test
    public void theFirstReplyToAPictureConsultationStartsIt() {
        // The order starts at status 4 with no messages and one item of type 2.
        JsonObject order = JsonParser.parseString("{\"id\":\"20240302001\",\"doctor_id\":1,\"clinic_id\":1,"
                + "\"user_id\":1001,\"title\":\"图文咨询\",\"amount\":20,\"status\":4,\"created_at\":\"2024-03-02 09:30:00\","
                + "\"order_item\":[{\"type\":2,\"service_name\":\"图文咨询\",\"service_avatar\":\"\",\"unit\":\"次\"}],"
                + "\"messages\":[]}").getAsJsonObject();
        // The order is stored before signing in, so the order list loads it.
        Store.insert("orders", order);
        DoctorMainActivity main = signInAsDoctor();
        // The chat session must be signed in before a reply can be sent.
        waitFor("chat sign-in", () -> EMChatManager.getInstance().getCurrentUser() != null);
        android.support.v4.app.Fragment orders = OrdersTest.openOrders(main);
        // The fourth tab is page index 3.
        orders.getView().findViewById(R.id.layout_tab4).performClick();
        OrdersFragment done = OrdersTest.page(orders, 3);
        OrdersTest.tap(done, "20240302001");
        ChatActivity chat = next(ChatActivity.class);
        assertEquals("王患者", text(chat, R.id.tv_title));
        assertTrue(text(chat, R.id.tv_prompt).startsWith("会员已购买您的一对一图文咨询服务"));

        type(chat, R.id.et_msg, "您好，我是张医生");
        click(chat, R.id.tv_sendMsg);
        // The first reply moves the order from status 4 to 6.
        waitFor("the consultation started", () -> order.get("status").getAsInt() == 6);
    }

    /** A picture message, as another client sends it, is shown as a row with its time. */
    @Test
    public void aPictureMessageGetsARow() {
        ChatActivity chat = chatWithWang();
        // A bare outgoing image message, with no body set, is enough to build a row.
        EMMessage picture = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        View row = new MessageAdapter(chat, Collections.singletonList(picture), null, null, null, 1)
                .getView(0, null, messages(chat));
        assertEquals(View.VISIBLE, shown(row, R.id.tv_time));
    }

    /** The picture button, then 从相册选择: the picker the chat starts (for its result). */
    public static ShadowActivity.IntentForResult pickFromAlbum(ChatActivity chat) {
        // The picture button opens a dialog; its album option is found by its text.
        click(chat, R.id.btn_take_picture);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        // The picker is started for a result, so the intent is read from the results queue.
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    /** Clicks the view under root that shows the text. */
    static void clickText(View root, String text) {
        // Every matching view in the tree is clicked, not just the first one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        // The looper is idled at each level of the recursion, so each click's work has run before
        // the search goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
