/*
 * Tests the doctor's sliding clinic menu: answering bind invitations, keeping a picked clinic
 * across a reload, the open-clinic offer when the doctor has no invitations, and a failed reload
 * that answers after the fragment is removed. The private helpers find a clinic row past the list
 * headers and reopen the menu from the services tab.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.AgreementActivity;
import com.meldenor.app2.activity.ui.clinic.ClinicTestCase;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;

import stubs.backend.Store;

public class DocLeftFragmentTest extends ClinicTestCase {

    /** The doctor's menu row of a clinic (by list index) and its view. */
    private static View row(DocLeftFragment left, int index) {
        ListView list = list(left.getView());
        // The index counts clinics only, and the header count is added so that index 0 is the
        // first clinic row.
        return row(list, list.getHeaderViewsCount() + index);
    }

    /** Opens the services tab's clinic menu, which reloads the doctor's clinics. */
    private static void reopenMenu(DoctorMainActivity main) {
        click(main, R.id.rad_clinic_management);
        fragment(main, ServicesFragment.class).getView().findViewById(R.id.tv_left).performClick();
    }

    @Test
    public void theDoctorAnswersInvitationsAndKeepsTheClinicHePicked() {
        DoctorMainActivity main = signInAsDoctor();
        DocLeftFragment left = fragment(main, DocLeftFragment.class);
        waitFor("the doctor's clinics", () -> left.list.size() == 3);
        assertEquals("光华门诊部向您发送了绑定邀请", ((TextView) row(left, 0).findViewById(R.id.tv_invitation)).getText().toString());
        row(left, 0).findViewById(R.id.btn_accept).performClick();
        // Accepting keeps the row but sets its state to 20, and it must add a clinic_doctors
        // record for clinic 2 and doctor 1.
        waitFor("the invitation agreed", () -> left.list.get(0).getState() == 20);
        assertEquals("已同意邀请", latestToast());
        assertEquals(1, Store.where("clinic_doctors", d -> Store.is(d, "clinic_id", 2) && Store.is(d, "doctor_id", 1)).size());

        row(left, 1).findViewById(R.id.btn_refuse).performClick();
        // Refusing removes the row, so the clinic that was third moves to index 1, and invitation
        // 6 in the Store is left with state 10.
        waitFor("the refused clinic dropped", () -> left.list.size() == 2);
        assertEquals(10, Store.find("invitations", "id", 6).get("state").getAsInt());

        row(left, 1).findViewById(R.id.rl_clinic).performClick();
        // Tapping a clinic makes it the current one, and the reload below must still report clinic
        // 1 and show its mark.
        assertEquals(1, left.currentInvitationBean.getClinic().getId());
        reopenMenu(main);
        PullToRefreshListView menu = (PullToRefreshListView) left.getView().findViewById(R.id.listView);
        // Reopening the menu starts the refresh at once, so the spinner is seen running before the
        // reload is awaited.
        assertTrue(menu.isRefreshing());
        waitFor("the menu reloaded", () -> !menu.isRefreshing());
        assertEquals(1, left.currentInvitationBean.getClinic().getId());
        assertEquals(View.VISIBLE, row(left, 1).findViewById(R.id.iv_is_current).getVisibility());
    }

    @Test
    public void aDoctorOfNoClinicIsOfferedToOpenOne() {
        Store.remove("invitations", i -> Store.is(i, "doctor_id", 1));
        DoctorMainActivity main = signInAsDoctor();
        DocLeftFragment left = fragment(main, DocLeftFragment.class);
        waitFor("the open-clinic button", () -> left.getView().findViewById(R.id.btn_openClinic) != null);
        left.getView().findViewById(R.id.btn_openClinic).performClick();
        assertEquals(1, started(AgreementActivity.class).getIntExtra("type", 0));
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    /** A failed reload that answers after the menu has left the screen is dropped without a crash. */
    @Test
    public void aLateFailureAfterTheMenuIsGoneIsDropped() {
        DoctorMainActivity main = signInAsDoctor();
        DocLeftFragment left = fragment(main, DocLeftFragment.class);
        waitFor("the doctor's clinics", () -> left.list.size() == 3);
        // Deleting the doctor's user record makes the next reload fail; the fragment is removed
        // before that answer is handled, and the list must keep its three clinics.
        Store.remove("users", u -> Store.is(u, "username", DOCTOR));
        ((PullToRefreshListView) left.getView().findViewById(R.id.listView)).setRefreshing();
        main.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        settle();
        assertEquals(3, left.list.size());
    }
}
