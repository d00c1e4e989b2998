/*
 * Exercises the doctor list of the clinic management tab against the stub backend. It covers
 * sending a refused invitation again and then withdrawing it, inviting doctors by phone number or
 * by share link, and a doctor's service list with its footer actions. The tests start from
 * openClinicTab and find rows by raw list position, so the helpers add or subtract header and
 * footer counts. Results are checked both on screen and in the stub store.
 */
package com.meldenor.app2.activity.ui.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorAccountDetailsActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.ClinicManagementFragment;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.widget.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;

public class ClinicDoctorsTest extends ClinicTestCase {

    /**
     * The refreshable list inside the management fragment, not the activity's own views.
     */
    private static ListView doctors(DoctorMainActivity main) {
        return list(fragment(main, ClinicManagementFragment.class).getView());
    }

    /** The invitation state the tab shows on a doctor's row (first doctor = 0). */
    private static String state(DoctorMainActivity main, int doctor) {
        ListView list = doctors(main);
        // Offsets the doctor index by the header count: with one header, doctor 2 is read from
        // position 3.
        return ((TextView) row(list, list.getHeaderViewsCount() + doctor).findViewById(R.id.btn_state)).getText().toString();
    }

    /**
     * Counts only the item rows, leaving out headers and footers, so it matches the number of
     * doctors or services.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aRefusedInvitationIsSentAgainThenWithdrawn() {
        DoctorMainActivity main = openClinicTab();
        ListView list = doctors(main);
        // The third doctor's invitation was refused, so the detail screen shows the refusal
        // message and a button to invite again.
        clickRow(list, list.getHeaderViewsCount() + 2);
        DoctorManagementActivity refused = next(DoctorManagementActivity.class);
        assertEquals("对方已拒绝您的邀请", text(refused, R.id.tv_msg));
        click(refused, R.id.btn_reInvatation);
        waitFor("the invitation sent again", refused::isFinishing);
        waitFor("the doctor shown as invited", () -> state(main, 2).equals(main.getString(R.string.str_theInvitation)));
        // Sending again resets invitation 5 to state 0 in the stub store.
        assertEquals(0, Store.find("invitations", "id", 5).get("state").getAsInt());

        clickRow(list, list.getHeaderViewsCount() + 2);
        DoctorManagementActivity pending = next(DoctorManagementActivity.class);
        // While an invitation is pending, only the withdraw button is offered.
        assertEquals(View.GONE, pending.findViewById(R.id.btn_reInvatation).getVisibility());
        click(pending, R.id.btn_cancleInvatation);
        clickText(dialog(), pending.getString(R.string.str_title_ok));
        waitFor("the invitation withdrawn", pending::isFinishing);
        waitFor("the doctor gone from the list", () -> count(list) == 2);
        // Withdrawing removes the invitation record and the doctor's row, leaving 2 doctors
        // listed.
        assertEquals(null, Store.find("invitations", "id", 5));
    }

    @Test
    public void doctorsAreInvitedByPhoneOrByLink() {
        DoctorMainActivity main = openClinicTab();
        // The add button is reached through the fragment's view, since it belongs to the tab and
        // not to the activity.
        fragment(main, ClinicManagementFragment.class).getView().findViewById(R.id.tv_right).performClick();
        ClinicAddDocActivity add = next(ClinicAddDocActivity.class);
        type(add, R.id.et_name, "张医生");
        type(add, R.id.et_number, "13800000001");
        click(add, R.id.btn_add);
        // A number whose doctor has already joined this clinic is refused with a toast.
        waitFor("the refusal", () -> "该医生已加入您的云诊所".equals(latestToast()));

        type(add, R.id.et_name, "钱医生");
        type(add, R.id.et_number, "13900008888");
        click(add, R.id.btn_add);
        // An unknown number gets a prompt to send an invitation, which then opens the share
        // dialog.
        waitFor("the invitation prompt", () -> find(dialog(), "发送邀请") != null);
        clickText(dialog(), "发送邀请");
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(Store.dump("invite_links").contains("\"type\":\"1\""));

        type(add, R.id.et_name, "体验医生");
        type(add, R.id.et_number, "11111111111");
        click(add, R.id.btn_add);
        // This number is invited directly: the screen finishes with a success toast and the doctor
        // appears at index 2 as invited.
        waitFor("the doctor invited", add::isFinishing);
        assertEquals("邀请成功", latestToast());
        waitFor("the doctor shown as invited", () -> state(main, 2).equals(main.getString(R.string.str_theInvitation)));
    }

    @Test
    public void aDoctorsServicesAreListedAndACustomOneAdded() {
        DoctorMainActivity main = openClinicTab();
        ListView doctors = doctors(main);
        clickRow(doctors, doctors.getHeaderViewsCount());
        DoctorDetailActivity detail = next(DoctorDetailActivity.class);
        ListView list = list(detail.getWindow().getDecorView());
        // The first doctor lists 8 services, and the last adapter item is the footer that holds
        // the actions.
        waitFor("the doctor's services", () -> list.getAdapter() != null && count(list) == 8);
        View footer = row(list, list.getAdapter().getCount() - 1);

        footer.findViewById(R.id.layout_add_customService).performClick();
        Intent edit = started(EditServiceActivity.class);
        assertEquals("自定义服务", ((ServiceBean) edit.getSerializableExtra("serviceBean")).getService_name());
        // Adding a custom service starts the editor with a service bean named for a custom service
        // and type 3. started does not open the editor.
        assertEquals(3, edit.getIntExtra("type", 0));
        waitFor("the new service listed", () -> count(list) == 9);

        footer.findViewById(R.id.layout_perview).performClick();
        // The preview and cancel-binding URLs both carry the doctor id 1, the second one together
        // with clinic id 1.
        assertEquals("http://app.medportal.example/preview/doctor/1?clinic_id=1", started(PubWebViewActivity.class).getStringExtra("url"));
        footer.findViewById(R.id.layout_cancelBind).performClick();
        assertEquals("http://app.medportal.example/preview/show/doctor-cancel/1/1", started(PubWebViewActivity.class).getStringExtra("url"));

        row(list, 1).performClick();
        DoctorAccountDetailsActivity account = next(DoctorAccountDetailsActivity.class);
        assertEquals("张医生", text(account, R.id.tv_doctor_name));
        // A manager viewing a doctor's account does not get the password row.
        assertEquals(View.GONE, account.findViewById(R.id.layout_update_pwd).getVisibility());
    }
}
