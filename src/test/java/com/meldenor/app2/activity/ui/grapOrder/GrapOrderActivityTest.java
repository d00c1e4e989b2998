/*
 * Checks grabbing open orders as a signed-in doctor. openList starts the screen and waits for its
 * three orders, row and status read freshly built rows past the header, and grabFirst taps the
 * first order's button and returns the text of the outcome dialog. One test grabs successfully and
 * checks the row's status, its button, its layout at phone width and the stored grabber. The other
 * makes another doctor own the order in the store first and expects a refusal that leaves that
 * record unchanged.
 */
package com.meldenor.app2.activity.ui.grapOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.OrderDetailActivityTest;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Store;

/** Grabbing open orders (GrapOrderActivity): opened by no screen of the app, the host starts it by its manifest entry. */
public class GrapOrderActivityTest extends AppTestCase {

    private static ListView openList() {
        signInAsDoctor();
        GrapOrderActivity grab = Robolectric.buildActivity(GrapOrderActivity.class, new Intent()).setup().get();
        ListView list = ((PullToRefreshListView) grab.findViewById(R.id.PullToRefreshListView)).getRefreshableView();
        // 1 + 3 counts the list's header row and the three open orders.
        waitFor("the open orders", () -> list.getAdapter().getCount() == 1 + 3);
        return list;
    }

    private static View row(ListView list, int index) {
        // Adding 1 skips the header row, so index 0 is the first order; each call builds a new row
        // view from the adapter's current data.
        return list.getAdapter().getView(1 + index, null, list);
    }

    private static String status(ListView list, int index) {
        return ((TextView) row(list, index).findViewById(R.id.tv_recept_status)).getText().toString();
    }

    /** Grabs the first order and returns the message of the dialog that tells the outcome. */
    private static String grabFirst(ListView list) {
        row(list, 0).findViewById(R.id.tv_btn).performClick();
        // The dialog is found by its message view, through the lookup in OrderDetailActivityTest.
        waitFor("the outcome", () -> OrderDetailActivityTest.dialogWith(R.id.grap_hint_message) != null);
        Dialog hint = OrderDetailActivityTest.dialogWith(R.id.grap_hint_message);
        return ((TextView) hint.findViewById(R.id.grap_hint_message)).getText().toString();
    }

    @Test
    public void doctorGrabsAnOpenOrder() {
        ListView list = openList();
        assertEquals("王患者/男/43岁", ((TextView) row(list, 0).findViewById(R.id.tv_user_msg)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_btn).getVisibility());
        assertEquals("已被抢", status(list, 1));
        assertEquals("已取消", status(list, 2));

        assertEquals("抢单成功，请尽快联系会员", grabFirst(list));
        // The row is built again after the grab, so it reflects the changed order.
        assertEquals("抢单成功", status(list, 0));
        View grabbed = row(list, 0);
        assertEquals(View.GONE, grabbed.findViewById(R.id.tv_btn).getVisibility());
        // at a phone's width the status then stands at the row's end, clear of the avatar
        grabbed.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grabbed.layout(0, 0, 360, grabbed.getMeasuredHeight());
        assertTrue(grabbed.findViewById(R.id.tv_recept_status).getLeft() > grabbed.findViewById(R.id.iv_avatar).getRight());
        assertEquals(1, Store.find("grab_orders", "order_id", "G20240301001").get("grabbed_by").getAsInt());
    }

    @Test
    public void orderAnotherDoctorGrabbedFirstStaysTheirs() {
        ListView list = openList();
        // The store changes after the list has loaded, so the screen still offers the order and
        // only the server's answer shows the clash.
        Store.find("grab_orders", "order_id", "G20240301001").addProperty("grabbed_by", 2);
        assertEquals("手慢了，该订单已被其他医生抢走", grabFirst(list));
        assertEquals("已被抢", status(list, 0));
        assertEquals(2, Store.find("grab_orders", "order_id", "G20240301001").get("grabbed_by").getAsInt());
    }
}
