/*
 * Tests the doctor's services tab using the ServicesTestCase helpers. It checks how service rows
 * and their section titles are drawn, and that tapping a public service creates the doctor's
 * service record and opens its editor. It checks that a service opened and then described is
 * listed once. It also covers a refusal, a pending invitation, lost connectivity and an answer
 * that arrives after the tab is removed. Each case is set up by editing the Store's tables before
 * signing in or before the tap.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.activity.ui.SetServiceDescriptionActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.widget.RedTipTextView;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Store;

public class ServicesFragmentTest extends ServicesTestCase {

    /** The tab lists the doctor's services under their headers; a public one not opened yet is opened on a tap. */
    @Test
    public void listsTheServicesAndOpensAPublicOne() {
        DoctorMainActivity main = openServicesTab();
        ListView list = serviceList(main);
        assertEquals("< 协和诊所", ((TextView) servicesPage(main).findViewById(R.id.tv_left)).getText().toString());
        // Position 0 is the list's header, so the first service is at 1, and rows 1 and 4 must
        // carry different section titles.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("约诊", ((TextView) first.findViewById(R.id.tv_serviceName)).getText().toString());
        assertEquals("200元", ((TextView) first.findViewById(R.id.tv_serviceMoney)).getText().toString());
        assertEquals("已上线服务", ((TextView) first.findViewById(R.id.tv_service_title)).getText().toString());
        View offline = list.getAdapter().getView(4, null, list);
        assertEquals("家庭随访", ((TextView) offline.findViewById(R.id.tv_serviceName)).getText().toString());
        assertEquals("300元/每次", ((TextView) offline.findViewById(R.id.tv_serviceMoney)).getText().toString());
        assertEquals("未上线服务", ((TextView) offline.findViewById(R.id.tv_service_title)).getText().toString());

        clickRow(list, "健康顾问");
        EditServiceActivity edit = next(EditServiceActivity.class);
        assertEquals("健康顾问", text(edit, R.id.tv_title));
        // The tap stores a new doctor_services record for doctor 1 and service 2, and the editor
        // must receive that record's id.
        JsonObject added = Store.where("doctor_services",
                s -> Store.is(s, "doctor_id", 1) && Store.is(s, "service_id", 2)).get(0);
        ServiceBean opened = (ServiceBean) edit.getIntent().getSerializableExtra("serviceBean");
        assertEquals(added.get("id").getAsInt(), opened.getId());
    }

    /** A public service opened, then described, shows once; the list reloaded meanwhile keeps the other public ones. */
    @Test
    public void aPublicServiceOpenedAndDescribedShowsOnce() throws Exception {
        DoctorMainActivity main = openServicesTab();
        clickRow(serviceList(main), "电话咨询");
        EditServiceActivity edit = next(EditServiceActivity.class);
        // The open request is allowed to answer before the description screen is opened.
        waitForRequests();
        click(edit, R.id.layout_setServiceDes);
        SetServiceDescriptionActivity des = next(SetServiceDescriptionActivity.class);
        type(des, R.id.et_serviceContent, "十分钟电话答疑");
        click(des, R.id.tv_right);
        waitFor("the saved description", () -> "已设置".equals(text(edit, R.id.tv_serviceDes)));
        StringBuilder names = new StringBuilder();
        ListView list = serviceList(main);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (list.getAdapter().getItem(position) instanceof ServiceBean) {
                names.append(((ServiceBean) list.getAdapter().getItem(position)).getService_name()).append(' ');
            }
        }
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is how
        // often the name appears; a name listed twice would give 2.
        assertEquals(1, names.toString().split("健康顾问", -1).length - 1);
        assertEquals(1, names.toString().split("电话咨询", -1).length - 1);
    }

    /** When the server refuses to open the service, its message is shown and no editor opens. */
    @Test
    public void aRefusedServiceShowsTheServersMessage() {
        DoctorMainActivity main = openServicesTab();
        // Deleting the link between doctor 1 and clinic 1 makes the open request fail with the
        // server's message.
        Store.remove("clinic_doctors", d -> Store.is(d, "doctor_id", 1) && Store.is(d, "clinic_id", 1));
        clickRow(serviceList(main), "健康顾问");
        waitFor("the refusal", () -> "医生未加入该诊所".equals(latestToast()));
        assertNull(nextStartedIntent());
    }

    /** A pending invitation lights the red tip of the clinic button, which opens the sliding menu. */
    @Test
    public void theClinicButtonShowsInvitationsAndOpensTheMenu() {
        JsonObject invite = new JsonObject();
        invite.addProperty("doctor_id", 1);
        invite.addProperty("clinic_id", 3);
        // The invitation of doctor 1 to clinic 3 with state 0 is inserted before sign-in, so the
        // tab's first load already sees it.
        invite.addProperty("state", 0);
        Store.insert("invitations", invite);
        DoctorMainActivity main = openServicesTab();
        RedTipTextView clinic = (RedTipTextView) servicesPage(main).findViewById(R.id.tv_left);
        // The red tip appears only after loading, hence the wait, and the menu must still be
        // closed before the click.
        waitFor("the red tip", () -> clinic.getVisibility() == RedTipTextView.RED_TIP_VISIBLE);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        clinic.performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    /** Offline, reloading the clinics of a doctor of no clinic only says so, and the spinner stops. */
    @Test
    public void offlineTheClinicReloadEnds() throws Exception {
        Store.remove("invitations", i -> Store.is(i, "doctor_id", 1));
        DoctorMainActivity main = signInAsDoctor();
        click(main, R.id.rad_clinic_management);
        // The first load finishes while the device is online; only then is the active network
        // removed, so only the pull refresh sees no connection.
        waitForRequests();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PullToRefreshListView pull = (PullToRefreshListView) servicesPage(main).findViewById(R.id.listView);
        pull.setRefreshing();
        // The toast and the stopped spinner are checked at once, without a wait, so both must
        // happen within setRefreshing.
        assertEquals("未连接网络", latestToast());
        assertFalse(pull.isRefreshing());
    }

    /** A refused service list that answers after the tab has left the screen is dropped without a crash. */
    @Test
    public void aLateRefusalAfterTheTabIsGoneIsDropped() throws Exception {
        DoctorMainActivity main = openServicesTab();
        ServicesFragment page = servicesTab(main);
        // Deleting doctor 1 makes the refresh refused, and the tab is removed with commitNow
        // before waitForRequests lets that answer arrive.
        Store.remove("doctors", d -> Store.is(d, "id", 1));
        ((PullToRefreshListView) page.getView().findViewById(R.id.listView)).setRefreshing();
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        waitForRequests();
        assertFalse(page.isAdded());
    }
}
