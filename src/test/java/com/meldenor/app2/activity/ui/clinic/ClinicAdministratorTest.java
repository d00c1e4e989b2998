/*
 * Drives the clinic's manager list through its screens against the stub backend. One test adds a
 * registered user as a manager and deletes them again. The other checks that a manager cannot
 * delete their own entry, and that an unregistered number leads to an invitation link instead of a
 * new manager. Each test starts with openAdministrators, which sets the manage field and leaves
 * exactly one manager listed.
 */
package com.meldenor.app2.activity.ui.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.AddPartnersActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.widget.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;

public class ClinicAdministratorTest extends ClinicTestCase {

    /**
     * The settings screen that openAdministrators opens. It stays alive under the manager list, so
     * its manager count can be read after a change.
     */
    private ClinicManageActivity manage;

    private ClinicMultipleAdministratorActivity openAdministrators() {
        DoctorMainActivity main = openClinicTab();
        click(main, R.id.layout_clinicInfo);
        manage = next(ClinicManageActivity.class);
        assertEquals("1人", text(manage, R.id.tv_manager_count));
        click(manage, R.id.rl_clinic_managers);
        ClinicMultipleAdministratorActivity admins = next(ClinicMultipleAdministratorActivity.class);
        // The list fills asynchronously from the stub backend, so the count checks only start once
        // the signed-in manager alone is shown.
        waitFor("the managers", () -> rows(admins) == 1);
        return admins;
    }

    private static ListView list(ClinicMultipleAdministratorActivity admins) {
        return list(admins.getWindow().getDecorView(), R.id.listview);
    }

    /**
     * Zero while no adapter is set yet, otherwise adapter items minus headers. With one header and
     * one manager this gives 2 - 1 = 1.
     */
    private static int rows(ClinicMultipleAdministratorActivity admins) {
        ListView list = list(admins);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void longPress(ClinicMultipleAdministratorActivity admins, int position) {
        ListView list = list(admins);
        // Invokes the long-click listener directly with the raw position, headers included, then
        // confirms the dialog it opens with the OK text.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        clickText(dialog(), admins.getString(R.string.str_title_ok));
    }

    private static void add(ClinicMultipleAdministratorActivity admins, String name, String mobile) {
        click(admins, R.id.ib_ok);
        AddPartnersActivity add = next(AddPartnersActivity.class);
        assertEquals("添加管理员", text(add, R.id.tv_title));
        type(add, R.id.et_name, name);
        type(add, R.id.et_number, mobile);
        click(add, R.id.btn_ok);
    }

    @Test
    public void aRegisteredUserIsAddedAsManagerAndDeletedAgain() {
        ClinicMultipleAdministratorActivity admins = openAdministrators();
        add(admins, "赵新", "13800000003");
        waitFor("the new manager listed", () -> rows(admins) == 2);
        ListView list = list(admins);
        // Position 2 is a raw list position, the same kind that longPress takes, and here it holds
        // the manager just added.
        assertEquals("13800000003", ((TextView) row(list, 2).findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("2人", text(manage, R.id.tv_manager_count));

        longPress(admins, 2);
        waitFor("the manager deleted", () -> rows(admins) == 1);
        assertEquals("删除成功", latestToast());
        // After the deletion, clinic 1's record in the stub store lists only manager 2.
        assertEquals("[2]", Store.find("clinics", "id", 1).get("manager_ids").toString());
    }

    @Test
    public void managersCannotDeleteThemselvesAndUnregisteredOnesAreInvitedByLink() {
        ClinicMultipleAdministratorActivity admins = openAdministrators();
        // Position 1 holds the signed-in manager, so the deletion is refused with a toast.
        longPress(admins, 1);
        assertEquals("您不能删除自己", latestToast());

        add(admins, "钱医生", "13900009999");
        waitFor("the invitation prompt", () -> find(dialog(), "发送邀请") != null);
        clickText(dialog(), "发送邀请");
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // The link stored in the stub backend carries the invited mobile number, and no manager
        // row is added for it.
        assertTrue(Store.dump("invite_links").contains("\"other\":\"13900009999\""));
        assertEquals(1, rows(admins));
    }
}
