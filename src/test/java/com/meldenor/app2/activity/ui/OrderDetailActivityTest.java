/*
 * Tests the doctor's actions on the order detail screen. It accepts an appointment, refuses a
 * refund with a typed reason and a picked picture, confirms a served order with advice, and has an
 * action rejected after the order's status changed meanwhile. Each test opens the order through
 * the appointments list and drives the detail screen and any reply screen. It passes the reply's
 * result back to the detail screen by hand, then checks the screen and the stored order. The
 * dialog helpers pick the right dialog among all shown ones and click items by their visible text.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.OrdersTest;
import com.meldenor.app2.json.bean.OrderMessage;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubs.backend.Store;

/** An order's detail: its state and messages, and the doctor's actions on it, each stored by the stand-in. */
public class OrderDetailActivityTest extends AppTestCase {
    /**
     * Kept from open so a test can later look at the list's tabs and see the order move between
     * them.
     */
    private Fragment orders;

    /** Signs in as the doctor and opens an order from a tab of the appointments list. */
    private <T extends Activity> T open(int tab, String id, Class<T> screen) {
        orders = OrdersTest.openOrders(signInAsDoctor());
        OrdersTest.tap(OrdersTest.page(orders, tab), id);
        return next(screen);
    }

    static JsonObject order(String id) {
        // Tests change the returned object before an action, as in the cancelled-meanwhile case,
        // and read it back after one.
        return Store.find("orders", "id", id);
    }

    /** The showing dialog shown last that holds the view (not a progress dialog another screen opened meanwhile). */
    public static Dialog dialogWith(int viewId) {
        Dialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Each shown dialog that is still showing and holds the view replaces the earlier
            // match, so the last one shown wins. With no match the result is null.
            found = shown.isShowing() && shown.findViewById(viewId) != null ? shown : found;
        }
        return found;
    }

    /** Clicks the OK button of the confirmation dialog that is showing and checks its question. */
    public static void confirm(String question) {
        Dialog dialog = dialogWith(R.id.ios_alert_prompt);
        // The prompt is compared after trimming. If no dialog matched, dialog is null and this
        // line throws before any assertion.
        assertEquals(question, ((TextView) dialog.findViewById(R.id.ios_alert_prompt)).getText().toString().trim());
        dialog.findViewById(R.id.ios_alert_pos).performClick();
    }

    /** Clicks the text view showing the text in a view tree (the items of an action sheet). */
    static boolean clickText(View view, String text) {
        // Depth first: the view itself is tested before its children. If performClick on a match
        // returns false, the search goes on in the remaining siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void doctorSeesAnOrderWithItsMessagesAndConfirmsIt() {
        OrderDetailActivity detail = open(0, "20240301001", OrderDetailActivity.class);
        waitFor("the order", () -> "会员已提交预约，等待您接单".equals(text(detail, R.id.tv_strState)));
        assertEquals("订单编号：20240301001", text(detail, R.id.tv_orderNum));
        assertEquals("王患者", text(detail, R.id.tv_userName));
        ListView messages = ((PullToRefreshListView) detail.findViewById(R.id.listView_orderMsg)).getRefreshableView();
        // The list's last item is an OrderMessage carrying the patient's question.
        assertEquals("医生您好，周二上午可以吗？", ((OrderMessage) messages.getItemAtPosition(messages.getCount() - 1)).getContent());
        // Opening the order is expected to mark its first stored message read, with no further
        // action from the test.
        waitFor("its messages marked read", () -> order("20240301001").getAsJsonArray("messages").get(0)
                .getAsJsonObject().get("read").getAsBoolean());

        click(detail, R.id.btn_accept);
        confirm("确定接受该预约单吗？");
        // The screen finishes on success; only then are the toast and the stored status checked.
        waitFor("the order confirmed", detail::isFinishing);
        assertEquals("操作成功", latestToast());
        assertEquals(8, order("20240301001").get("status").getAsInt());
        // The retained fragment lets the test see the order leave tab 0 and appear on tab 1 after
        // the action.
        waitFor("the order gone from its tab", () -> !OrdersTest.ids(OrdersTest.page(orders, 0)).contains("20240301001"));
        waitFor("the order awaiting payment", () -> OrdersTest.ids(OrdersTest.page(orders, 1)).contains("20240301001"));
    }

    @Test
    public void doctorRefusesARefundWithAReasonAndAPicture() throws Exception {
        OrderDetailActivity detail = open(0, "20240301004", OrderDetailActivity.class);
        waitFor("the order", () -> "会员申请退款，请尽快处理".equals(text(detail, R.id.tv_strState)));
        assertEquals("拒绝退款", ((Button) detail.findViewById(R.id.btn_refuse)).getText().toString());
        click(detail, R.id.btn_refuse);
        // The request is captured before the reply screen is built, because the reply's result is
        // delivered back later with this intent.
        ShadowActivity.IntentForResult refuse = shadowOf(detail).getNextStartedActivityForResult();
        ReplyMsgActivity reply = next(ReplyMsgActivity.class);
        assertEquals(getString(R.string.str_refuseRefundMsg), text(reply, R.id.tv_title));
        type(reply, R.id.et_msg, "预约时间已过，不能退款。");

        click(reply, R.id.img_add);
        // The action sheet is found by its item text, not by its type: any showing dialog whose
        // view tree holds the gallery item gets that item clicked.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d.isShowing() && clickText(d.getWindow().getDecorView(), "从相册选择图片")));
        ShadowActivity.IntentForResult pick = shadowOf(reply).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 PNG is served for the content URI, and the chooser result then returns that URI
        // as if a gallery picture had been picked.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(reply.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(reply).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(2, ((LinearLayout) reply.findViewById(R.id.layout_images)).getChildCount());

        click(reply, R.id.tv_right);
        waitFor("the reason sent", reply::isFinishing);
        // The two activities are not linked here, so the reply's result code and intent are handed
        // to the detail screen by hand. The detail screen acts only once it gets them.
        shadowOf(detail).receiveResult(refuse.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        waitFor("the refund refused", detail::isFinishing);
        assertEquals(20, order("20240301004").get("status").getAsInt());
        JsonArray messages = order("20240301004").getAsJsonArray("messages");
        // The reason is appended as the order's last message, with type 10 and an uploaded image
        // address.
        JsonObject reason = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("预约时间已过，不能退款。", reason.get("content").getAsString());
        assertEquals(10, reason.get("type").getAsInt());
        assertTrue(reason.get("img_hrefs").getAsString().startsWith("http://app.example/uploads/"));
    }

    @Test
    public void doctorConfirmsAServedOrderWithAnAdvice() {
        OrderDetailActivity detail = open(2, "20240301005", OrderDetailActivity.class);
        waitFor("the order", () -> "会员已付款，请按时提供服务".equals(text(detail, R.id.tv_strState)));
        assertEquals("确认已服务", ((Button) detail.findViewById(R.id.btn_accept)).getText().toString());
        click(detail, R.id.btn_accept);
        ShadowActivity.IntentForResult advise = shadowOf(detail).getNextStartedActivityForResult();
        ReplyMsgActivity reply = next(ReplyMsgActivity.class);
        type(reply, R.id.et_msg, "注意休息，一周后复查。");
        click(reply, R.id.tv_right);
        // In this flow the confirmation is asked on the reply screen, after the advice is typed.
        confirm("确定已为该会员完成服务吗？");
        waitFor("the advice sent", reply::isFinishing);
        shadowOf(detail).receiveResult(advise.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        waitFor("the service confirmed", detail::isFinishing);
        assertEquals(14, order("20240301005").get("status").getAsInt());
        JsonObject advice = order("20240301005").getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("注意休息，一周后复查。", advice.get("content").getAsString());
        // The stored advice message carries advice set to 1.
        assertEquals(1, advice.get("advice").getAsInt());
    }

    @Test
    public void anActionTheOrdersStateNoLongerAllowsIsRefused() {
        OrderDetailActivity detail = open(0, "20240301002", OrderDetailActivity.class);
        waitFor("the order", () -> "会员已提交预约，等待您接单".equals(text(detail, R.id.tv_strState)));
        // The screen has already loaded, so it still offers accept even though the stored order no
        // longer allows it.
        order("20240301002").addProperty("status", 10); // the member cancels meanwhile
        click(detail, R.id.btn_accept);
        confirm("确定接受该预约单吗？");
        waitFor("the answer", () -> "操作失败，请稍后重试".equals(latestToast()));
        // On failure the screen stays open and the stored status is left at 10.
        assertFalse(detail.isFinishing());
        assertEquals(10, order("20240301002").get("status").getAsInt());
    }

    private static String getString(int id) {
        // A static helper has no activity at hand, so the string comes from the application.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
