/*
 * Checks how a signed-in doctor answers clinic invitations on the binding screen against the stub
 * backend. The list shows three invitations after its headers, and the third offers no accept
 * button. Accepting the first sets its stored state to 20 and adds exactly one clinic 2 and doctor
 * 1 link. Refusing the second sets its state to 10. Each answer also updates the row's status
 * text.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.clinic.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Store;

public class BindClinicActivityTest extends ClinicTestCase {

    @Test
    public void theDoctorAgreesToOneInvitationAndRefusesAnother() {
        signInAsDoctor();
        BindClinicActivity bind = Robolectric.buildActivity(BindClinicActivity.class).setup().get();
        ListView list = list(bind.getWindow().getDecorView());
        // The invitations load asynchronously, so the wait is for exactly three item rows beyond
        // the headers.
        waitFor("the invitations", () -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 3);
        int first = list.getHeaderViewsCount();
        // Row views are built fresh from the adapter each time they are read, so later reads show
        // the updated invitation state.
        assertEquals("光华门诊部", ((TextView) row(list, first).findViewById(R.id.tv_clinicName)).getText().toString());
        assertEquals("2024-05-10 15:30:00", ((TextView) row(list, first).findViewById(R.id.tv_invitationTime)).getText().toString());
        assertEquals(View.GONE, row(list, first + 2).findViewById(R.id.btn_accept).getVisibility());

        row(list, first).findViewById(R.id.btn_accept).performClick();
        waitFor("the invitation agreed", () -> Store.find("invitations", "id", 4).get("state").getAsInt() == 20);
        waitFor("the agreement shown", () -> bind.getString(R.string.str_haveBeanAccept)
                .equals(((TextView) row(list, first).findViewById(R.id.btn)).getText().toString()));
        // Agreeing adds exactly one clinic 2 and doctor 1 link to the stub store.
        assertEquals(1, Store.where("clinic_doctors", d -> Store.is(d, "clinic_id", 2) && Store.is(d, "doctor_id", 1)).size());

        row(list, first + 1).findViewById(R.id.btn_refuse).performClick();
        waitFor("the invitation refused", () -> Store.find("invitations", "id", 6).get("state").getAsInt() == 10);
        waitFor("the refusal shown", () -> bind.getString(R.string.str_haveBeanRefuse)
                .equals(((TextView) row(list, first + 1).findViewById(R.id.btn)).getText().toString()));
        // After the refusal, the last toast is the app's success message.
        assertEquals(bind.getString(R.string.str_doSomeThingSuccess), latestToast());
    }
}
