/*
 * Tests the status screen and the grab-order push toggle. The first test picks a status row and
 * follows the saved value into the Store's doctor record and back onto the account tab. The second
 * switches push off and checks the Store and the application's doctor bean. It then deletes the
 * doctor so the next request fails, and checks that the dialog closes and the open option stays
 * unmarked.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorAccountTestCase;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.activity.ui.doctor.GrapOrderPushToggleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;

public class MyStatusActivityTest extends DoctorAccountTestCase {

    @Test
    public void busyStatusIsSavedAndShownOnTheAccountTab() {
        DoctorMainActivity main = openAccountTab();
        click(main, R.id.layout_mystatus);
        MyStatusActivity status = next(MyStatusActivity.class);
        assertEquals(View.VISIBLE, status.findViewById(R.id.img_arrow1).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.img_arrow2).getVisibility());
        click(status, R.id.layout_out);
        waitFor("the status saved", status::isFinishing);
        assertEquals(2, Store.find("doctors", "id", 1).get("im_online").getAsInt());
        waitFor("the account tab refreshed", () -> "忙碌（无法提供服务)".equals(text(main, R.id.tv_status)));
    }

    @Test
    public void grabOrderPushIsSwitchedOffAndAFailureEndsTheWait() {
        openAccountTab();
        GrapOrderPushToggleActivity push = Robolectric.buildActivity(GrapOrderPushToggleActivity.class).setup().get();
        TextView open = push.findViewById(R.id.tv_open), close = push.findViewById(R.id.tv_close);
        // Index 2 of getCompoundDrawables is the right-hand drawable, and which option is selected
        // is read from whether that drawable is set.
        assertNull(close.getCompoundDrawables()[2]);
        click(push, R.id.tv_close);
        waitFor("push switched off", () -> close.getCompoundDrawables()[2] != null);
        assertNull(open.getCompoundDrawables()[2]);
        assertEquals(1, Store.find("doctors", "id", 1).get("push_on").getAsInt());
        assertEquals(1, MyApplication.getInstance().doctorBean.push_on);

        // With doctor 1 gone the switch-on request is refused, so the open option must stay
        // unmarked and the waiting dialog must be closed.
        Store.remove("doctors", d -> Store.is(d, "id", 1));
        click(push, R.id.tv_open);
        waitForToast("您还不是医生");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(open.getCompoundDrawables()[2]);
    }
}
