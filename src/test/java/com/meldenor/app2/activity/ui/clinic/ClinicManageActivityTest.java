/*
 * Edits the clinic's settings from the management tab and checks each change both in the stub
 * store and on the screens. One test covers name, service phone and introduction, another type,
 * hospital and projects, and another location, logo and the services screen. The last checks that
 * edits are refused when nothing changed, when the backend refuses them, or when the app's clinic
 * bean marks the data as locked. After a save the tab fetches its data again, so tabReloaded is
 * awaited before the settings screen is read.
 */
package com.meldenor.app2.activity.ui.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.LocationActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.ServicesActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorTreatmentcourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;

public class ClinicManageActivityTest extends ClinicTestCase {

    /**
     * Reads clinic 1 from the stub store on each call, so it always reflects the latest save.
     */
    private static JsonObject clinic1() {
        return Store.find("clinics", "id", 1);
    }

    private ClinicManageActivity openSettings(DoctorMainActivity main) {
        click(main, R.id.layout_clinicInfo);
        return next(ClinicManageActivity.class);
    }

    @Test
    public void nameServicePhoneAndIntroductionAreSavedAndShownBack() {
        DoctorMainActivity main = openClinicTab();
        ClinicManageActivity manage = openSettings(main);
        click(manage, R.id.rl_clinic_name);
        ClinicNameActivity name = next(ClinicNameActivity.class);
        // The name screen reuses the et_phone field id for its text.
        type(name, R.id.et_phone, "协和国际诊所");
        click(name, R.id.ib_ok);
        waitFor("the name saved", name::isFinishing);
        // Saving makes the tab refetch, and only after that reload does the settings screen show
        // the new value.
        tabReloaded(main);
        assertEquals("协和国际诊所", text(manage, R.id.tv_clinic_name));

        click(manage, R.id.rl_service_phone);
        ServicePhoneActivity phone = next(ServicePhoneActivity.class);
        type(phone, R.id.et_phone, "010-65009999");
        click(phone, R.id.ib_ok);
        waitFor("the phone saved", phone::isFinishing);
        tabReloaded(main);
        assertEquals("010-65009999", text(manage, R.id.tv_service_phone));

        click(manage, R.id.rl_clinic_introduction);
        ClinicIntroductionActivity intro = next(ClinicIntroductionActivity.class);
        type(intro, R.id.et_introduction, "综合门诊，周末无休。");
        click(intro, R.id.ib_ok);
        waitFor("the introduction saved", intro::isFinishing);
        tabReloaded(main);
        assertEquals("协和国际诊所", clinic1().get("name").getAsString());
        assertEquals("010-65009999", clinic1().get("phone").getAsString());
        waitFor("the tab to show the new introduction", () -> text(main, R.id.tv_clinicDes).contains("周末无休"));

        click(manage, R.id.rl_clinic_preview);
        Intent preview = started(PubWebViewActivity.class);
        assertEquals("http://app.clinicapp.example/preview/clinic/1", preview.getStringExtra("url"));
        // While the clinic is not approved, the preview is opened with a message that disables
        // sharing.
        assertEquals("当前诊所尚未审核通过，无法分享", preview.getStringExtra("strEnable"));
    }

    @Test
    public void typeHospitalAndProjectsAreSavedAndShownBack() {
        DoctorMainActivity main = openClinicTab();
        ClinicManageActivity manage = openSettings(main);
        click(manage, R.id.rl_clinic_type);
        SetClinicTypeActivity types = next(SetClinicTypeActivity.class);
        click(types, R.id.rl_clinicType);
        // The clinic types arrive in a dialog. Choosing the hospital type enables the hospital
        // name search below.
        waitFor("the clinic types", () -> find(dialog(), "医院") != null);
        clickText(dialog(), "医院");
        type(types, R.id.et_clinicName, "北京协和");
        ListView hospitals = list(types.getWindow().getDecorView(), R.id.listView_docList);
        // Typing the name searches hospitals. Row 1 of the 2 results fills the name field with the
        // full hospital name.
        waitFor("the hospitals found", () -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 2);
        clickRow(hospitals, 1);
        assertEquals("北京协和医院", text(types, R.id.et_clinicName));
        click(types, R.id.ib_ok);
        waitFor("the type saved", types::isFinishing);
        tabReloaded(main);
        assertEquals("医院", text(manage, R.id.tv_clinic_type));
        // Choosing the hospital stores type 2 and also replaces the clinic's name with the chosen
        // hospital's name.
        assertEquals(2, clinic1().get("type").getAsInt());
        assertEquals("北京协和医院", clinic1().get("name").getAsString());

        click(manage, R.id.rl_clinic_project);
        DoctorTreatmentcourseActivity courses = next(DoctorTreatmentcourseActivity.class);
        ListView list = list(courses.getWindow().getDecorView(), R.id.listview);
        waitFor("the projects", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        // Clicking row 2 of the 7 course rows leaves two projects saved.
        clickRow(list, 2);
        click(courses, R.id.ib_ok);
        waitFor("the projects saved", courses::isFinishing);
        tabReloaded(main);
        assertEquals(2, clinic1().getAsJsonArray("projects").size());
        // The tab joins the project names, and either order is accepted because the assertion does
        // not fix one.
        waitFor("the tab to show the projects", () -> text(main, R.id.tv_projects).contains("内科、外科")
                || text(main, R.id.tv_projects).contains("外科、内科"));

        // The grouped project screen is built directly instead of through the tab. It lists 13
        // rows, and checking row 1 adds a third project.
        ClinicProjectActivity items = Robolectric.buildActivity(ClinicProjectActivity.class).setup().get();
        ListView itemList = (ListView) items.findViewById(R.id.lv_clinic_project);
        waitFor("the grouped projects", () -> itemList.getAdapter() != null && itemList.getAdapter().getCount() == 13);
        ((CheckBox) row(itemList, 1).findViewById(R.id.cb_right)).setChecked(true);
        click(items, R.id.ib_ok);
        waitFor("the project items saved", items::isFinishing);
        assertTrue(clinic1().getAsJsonArray("projects").toString().contains("心血管内科"));
        assertEquals(3, clinic1().getAsJsonArray("projects").size());
    }
    @Test
    public void locationAndLogoAreSavedAndTheServicesOpen() {
        DoctorMainActivity main = openClinicTab();
        ClinicManageActivity manage = openSettings(main);
        click(manage, R.id.rl_clinic_location);
        LocationActivity location = next(LocationActivity.class);
        type(location, R.id.et_address, "光华路10号");
        click(location, R.id.ib_ok);
        waitFor("the address saved", location::isFinishing);
        tabReloaded(main);
        assertEquals("光华路10号", text(manage, R.id.tv_clinic_location));
        assertEquals("光华路10号", clinic1().get("address").getAsString());

        click(manage, R.id.account_image_header);
        ClinicIconDetailsActivity icon = next(ClinicIconDetailsActivity.class);
        click(icon, R.id.tv_changeicon);
        clickText(dialog(), "从相册选择头像");
        ShadowActivity shadow = shadowOf(icon);
        // The logo goes through two results in turn: first the gallery pick, then the crop, whose
        // 133 by 133 bitmap comes back in the data extra.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Bitmap logo = Bitmap.createBitmap(133, 133, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", logo));
        // Both the stored avatar URL from the stub upload and the success toast arrive
        // asynchronously, so each is awaited.
        waitFor("the logo saved", () -> clinic1().get("avatar").getAsString().startsWith("http://app.example/uploads/"));
        waitFor("the saved toast", () -> "诊所图像修改成功".equals(latestToast()));

        click(manage, R.id.rl_clinic_service);
        Intent services = started(ServicesActivity.class);
        // The services screen is started for the clinic, with type 2 and clinic id 1.
        assertEquals(2, services.getIntExtra("type", 0));
        assertEquals(1, services.getIntExtra("clinic_id", 0));
        Robolectric.buildActivity(ServicesActivity.class, services).setup();
        settle();
        // Once the services screen has loaded, its progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
    @Test
    public void editsAreRefusedWhenUnchangedApprovedOrInReview() {
        DoctorMainActivity main = openClinicTab();
        ClinicManageActivity manage = openSettings(main);
        click(manage, R.id.rl_clinic_introduction);
        ClinicIntroductionActivity intro = next(ClinicIntroductionActivity.class);
        click(intro, R.id.ib_ok);
        // An unchanged introduction is refused right away with a toast, before any request is
        // sent.
        assertEquals("诊所简介没有改变", latestToast());

        // Setting publish to 5 on the stored clinic makes the stub backend refuse the save, so the
        // stored description keeps its old text.
        clinic1().addProperty("publish", 5);
        type(intro, R.id.et_introduction, "综合门诊，周末无休。");
        click(intro, R.id.ib_ok);
        waitFor("the refusal", () -> "诊所简介修改失败".equals(latestToast()));
        assertEquals("综合门诊。", clinic1().get("descriptions").getAsString());

        // Setting publish to 15 on the app's clinic bean makes the settings screen refuse to open
        // the phone editor, so no activity is started.
        MyApplication.getInstance().clinicBean.setPublish(15);
        click(manage, R.id.rl_service_phone);
        assertEquals("诊所资料已通过审核，如需修改请先申请修改", latestToast());
        assertEquals(null, nextStartedIntent());
    }
}
