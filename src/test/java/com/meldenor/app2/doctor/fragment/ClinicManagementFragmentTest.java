/*
 * Checks the manager's clinic management tab. It covers the clinic name and doctor count, a
 * refused doctor's row, and the switch to the services list. It then taps a public service, which
 * must open the service editor and add one doctor_services record to the Store. Last, the left
 * button must open the clinic menu.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.activity.ui.clinic.ClinicTestCase;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.json.bean.ServiceBean;

import org.junit.Test;

import stubs.backend.Store;

public class ClinicManagementFragmentTest extends ClinicTestCase {

    @Test
    public void showsTheClinicItsDoctorsAndServicesAndOpensAPublicService() {
        DoctorMainActivity main = openClinicTab();
        View tab = fragment(main, ClinicManagementFragment.class).getView();
        ListView list = list(tab);
        assertEquals("协和诊所", text(main, R.id.tv_clinicName));
        assertEquals("医生（3）", text(main, R.id.rb_clinic_manager_doc));
        waitFor("the service count", () -> text(main, R.id.rb_clinic_manager_service).equals("服务（7）"));
        View refused = row(list, list.getHeaderViewsCount() + 2);
        assertEquals("体验医生", ((TextView) refused.findViewById(R.id.tv_doctorname)).getText().toString());
        assertEquals(main.getString(R.string.str_haveBeanRefuse2), ((TextView) refused.findViewById(R.id.btn_state)).getText().toString());

        click(main, R.id.rb_clinic_manager_service);
        // The list then holds its header rows, the seven services and its footer rows, so the
        // first service is at header count and the tapped public one comes right after it.
        waitFor("the clinic's services", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 7 + list.getFooterViewsCount());
        View own = row(list, list.getHeaderViewsCount());
        assertEquals("健康顾问", ((TextView) own.findViewById(R.id.tv_serviceName)).getText().toString());
        clickRow(list, list.getHeaderViewsCount() + 1);
        Intent edit = started(EditServiceActivity.class);
        ServiceBean added = (ServiceBean) edit.getSerializableExtra("serviceBean");
        assertEquals("约诊", added.getService_name());
        assertEquals(1, edit.getIntExtra("service_type", 0));
        // The record made by the tap must carry the id the editor received, clinic 1, service 1
        // and doctor_id 0, and exactly one such record may exist.
        assertEquals(1, Store.where("doctor_services", s -> Store.is(s, "id", added.getId())
                && Store.is(s, "doctor_id", 0) && Store.is(s, "clinic_id", 1) && Store.is(s, "service_id", 1)).size());

        tab.findViewById(R.id.tv_left).performClick();
        assertTrue(main.getClinicSlidingMenu().isMenuShowing());
    }
}
