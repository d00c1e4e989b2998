/*
 * Drives the clinic manager's sliding clinic menu from start to finish. It opens the clinic tab
 * and taps the title's left button to show the menu. It waits for the manager's clinic rows and
 * taps the second clinic. The switch is then followed through several checks: the menu closing,
 * the clinic title and the application's current clinic id, the left button's label, a
 * clinic_logins record in the Store, and the current mark moving to that row.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.clinic.ClinicTestCase;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;

import org.junit.Test;

import stubs.backend.Store;

public class ClinicLeftFragmentTest extends ClinicTestCase {

    @Test
    public void theManagerSwitchesToHisOtherClinic() {
        DoctorMainActivity main = openClinicTab();
        View tab = fragment(main, ClinicManagementFragment.class).getView();
        tab.findViewById(R.id.tv_left).performClick();
        assertTrue(main.getClinicSlidingMenu().isMenuShowing());
        ListView list = list(fragment(main, ClinicLeftFragment.class).getView());
        // The adapter is null until the clinics load, and it then holds the header rows plus
        // exactly two clinic rows, so the other clinic sits at header count plus one.
        waitFor("the manager's clinics", () -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        View other = row(list, list.getHeaderViewsCount() + 1);
        assertEquals("光华门诊部", ((TextView) other.findViewById(R.id.tv_clinic_name)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.iv_is_current).getVisibility());

        other.findViewById(R.id.rl_clinic).performClick();
        assertFalse(main.getClinicSlidingMenu().isMenuShowing());
        waitFor("the other clinic shown", () -> text(main, R.id.tv_clinicName).equals("光华门诊部"));
        assertEquals(2, MyApplication.getInstance().clinicBean.getId());
        assertEquals("< 光华门诊部", ((TextView) tab.findViewById(R.id.tv_left)).getText().toString());
        waitFor("the switch logged", () -> Store.where("clinic_logins", l -> Store.is(l, "user_id", 2) && Store.is(l, "clinic_id", 2)).size() == 1);
        waitFor("the menu marking it", () -> row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.iv_is_current).getVisibility() == View.VISIBLE);
    }
}
