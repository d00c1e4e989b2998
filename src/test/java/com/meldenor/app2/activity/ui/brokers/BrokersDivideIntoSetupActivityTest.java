/*
 * Tests the revenue-share screen for one of a doctor's services. openShares reaches it through the
 * manager's clinic tab, the doctor's detail list and the service editor. rows and share read the
 * on-screen share rows, and storedShares reads the Store's dividends for doctor service 1. The
 * tests check that saving requires the shares to add up to 100, that a long press deletes a
 * partner, and that adding a partner either appends a registered doctor as a third row or, for an
 * unknown number, offers an invitation share dialog and stores nothing.
 */
package com.meldenor.app2.activity.ui.brokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.AddPartnersActivity;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.activity.ui.clinic.DoctorDetailActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.ClinicManagementFragment;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;
import com.meldenor.app2.json.bean.DoctorBean;
import com.meldenor.app2.widget.dialog.ShareDialog;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.Store;

public class BrokersDivideIntoSetupActivityTest extends ServicesTestCase {

    /** From the start as the clinic manager: clinic tab, 张医生, his 约诊, its shares. */
    private static BrokersDivideIntoSetupActivity openShares() {
        DoctorMainActivity main = signInAsManager();
        click(main, R.id.rad_clinic);
        // The clinic fragment is looked up among the main screen's fragments. If none matches,
        // doctors stays null and the steps below cannot work.
        ListView doctors = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClinicManagementFragment) {
                doctors = ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
            }
        }
        // Copied into an effectively final local so the lambdas can capture it.
        ListView list = doctors;
        // The adapter fills in later, so the row index is looked up again on each poll rather than
        // assumed.
        waitFor("the clinic's doctors", () -> doctor(list) >= 0);
        // Builds the doctor's row view and calls performItemClick with it, which acts as a tap on
        // that row.
        list.performItemClick(list.getAdapter().getView(doctor(list), null, list), doctor(list), 0);
        DoctorDetailActivity detail = next(DoctorDetailActivity.class);
        ListView services = ((PullToRefreshListView) detail.findViewById(R.id.listView)).getRefreshableView();
        // More than three services is taken to mean the list has loaded, before a row is picked by
        // its text.
        waitFor("the doctor's services", () -> services.getAdapter() != null && services.getAdapter().getCount() > 3);
        clickRow(services, "约诊");
        EditServiceActivity edit = next(EditServiceActivity.class);
        click(edit, R.id.layout_divideinto);
        BrokersDivideIntoSetupActivity shares = next(BrokersDivideIntoSetupActivity.class);
        // The wait needs both partner rows and the second row's 80.0% text before the screen is
        // used.
        waitFor("the shares", () -> rows(shares).getChildCount() == 2 && "80.0%".equals(text(shares, R.id.eighty2)));
        return shares;
    }

    private static int doctor(ListView list) {
        // The loop condition also covers an adapter not yet set. In that case, or when no row
        // matches, the method returns -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DoctorBean && "张医生".equals(((DoctorBean) item).getRealname())) {
                return i;
            }
        }
        return -1;
    }

    private static LinearLayout rows(BrokersDivideIntoSetupActivity shares) {
        return (LinearLayout) shares.findViewById(R.id.rl_divideintosetup);
    }

    private static EditText share(BrokersDivideIntoSetupActivity shares, int row) {
        return (EditText) rows(shares).getChildAt(row).findViewById(R.id.et_proportion);
    }

    private static List<JsonObject> storedShares() {
        return Store.where("dividends", d -> Store.is(d, "doctor_service_id", 1));
    }

    /** Shares are saved only when they add up to 100; an emptied box counts as nothing. */
    @Test
    public void editsTheShares() {
        BrokersDivideIntoSetupActivity shares = openShares();
        assertEquals("70.0", share(shares, 0).getText().toString());
        // A lone dot is set before 50, so the box's text handling sees a value that is not a
        // number on its way to the real one.
        share(shares, 0).setText(".");
        share(shares, 0).setText("50");
        click(shares, R.id.save);
        // With 50 in the first box the total is not 100, so save is refused and the screen stays
        // open.
        assertEquals("比例设置不正确，请确保所有分成比例项之和为100%", latestToast());
        assertFalse(shares.isFinishing());
        // The emptied first box counts as 0, so 0 + 100 meets the rule and the save goes through.
        share(shares, 0).setText("");
        share(shares, 1).setText("100");
        click(shares, R.id.save);
        waitFor("the saved shares", () -> storedShares().get(0).get("percent").getAsDouble() == 0);
        assertEquals(100, storedShares().get(1).get("percent").getAsDouble(), 0);
    }

    @Test
    public void deletesAPartner() {
        BrokersDivideIntoSetupActivity shares = openShares();
        // A long press on the second row opens the delete confirmation.
        rows(shares).getChildAt(1).performLongClick();
        clickInDialog("确定");
        waitFor("the partner gone", () -> rows(shares).getChildCount() == 1);
        assertEquals(1, storedShares().size());
        // The row left is the service's own doctor, not the removed partner.
        assertEquals("张医生", storedShares().get(0).get("realname").getAsString());
    }

    /** A registered doctor joins the partners; an unknown number is offered an invitation to share. */
    @Test
    public void addsAPartnerOrInvitesOne() {
        BrokersDivideIntoSetupActivity shares = openShares();
        click(shares, R.id.addpartner);
        AddPartnersActivity add = next(AddPartnersActivity.class);
        type(add, R.id.et_name, "李院长");
        type(add, R.id.et_number, "13800000002");
        click(add, R.id.btn_ok);
        waitFor("the new partner on the shares screen", () -> rows(shares).getChildCount() == 3);
        // The rows' tops are compared only after settle(), so layout has placed the new row first.
        settle();
        assertTrue("one under another", rows(shares).getChildAt(2).getTop() > rows(shares).getChildAt(1).getTop());
        assertEquals(3, storedShares().size());
        // The add screen stays open with its name field cleared, ready for another entry.
        assertEquals("", text(add, R.id.et_name));

        type(add, R.id.et_name, "钱医生");
        type(add, R.id.et_number, "13900009999");
        click(add, R.id.btn_ok);
        // An unregistered number brings up a dialog whose invite button leads to the share dialog.
        // Nothing is stored, so the count stays at 3.
        clickInDialog("发送邀请");
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(3, storedShares().size());
    }
}
