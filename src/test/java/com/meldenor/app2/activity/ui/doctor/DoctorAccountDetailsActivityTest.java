/*
 * Edits a signed-in doctor's own profile from the account details screen and checks each change
 * both on that screen and in the stored doctor record. The tests cover name, hospital and awards,
 * treatment course and address, the avatar upload through the gallery pick and crop results, and a
 * password change confirmed by the SMS code the stub backend stored. Every test starts from
 * openProfile and waits for the asynchronous saves to show up before asserting.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ChangePasswordActivity;
import com.meldenor.app2.activity.ui.IconDetailsActivity;
import com.meldenor.app2.activity.ui.LocationActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.SetHospitalActivity;
import com.meldenor.app2.activity.ui.UpdateNameActivity;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.Store;

public class DoctorAccountDetailsActivityTest extends DoctorAccountTestCase {

    /**
     * Reads doctor 1 from the stub store on each call, so it reflects the latest save.
     */
    private static JsonObject storedDoctor() {
        return Store.find("doctors", "id", 1);
    }

    @Test
    public void nameHospitalAndAwardsAreSavedAndShownBack() {
        DoctorAccountDetailsActivity details = openProfile();
        click(details, R.id.layout_doctor_name);
        UpdateNameActivity name = next(UpdateNameActivity.class);
        click(name, R.id.ib_ok);
        // An unchanged name is refused right away with a toast, before any request is sent.
        assertEquals("数据未变更，无需保存", latestToast());
        type(name, R.id.et_name, "张明");
        click(name, R.id.ib_ok);
        waitFor("the new name", () -> shows(details, R.id.tv_doctor_name, "张明"));

        click(details, R.id.layout_hospital);
        SetHospitalActivity hospital = next(SetHospitalActivity.class);
        type(hospital, R.id.et_hospital, "朝阳");
        ListView found = hospital.findViewById(R.id.list_hospital);
        waitFor("the hospitals found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The hospital search for the typed text yields one result. Clicking position 0, with no
        // row view passed, selects it before saving.
        found.performItemClick(null, 0, 0);
        click(hospital, R.id.ib_ok);
        confirmDialog();
        waitFor("the new hospital", () -> shows(details, R.id.tv_str_hospital, "北京朝阳医院"));

        click(details, R.id.layout_doctorprofile);
        DoctorIntroduceActivity introduce = next(DoctorIntroduceActivity.class);
        assertEquals("未设置", text(introduce, R.id.tv_awardintroduction));
        click(introduce, R.id.layout_awardintroduction);
        DoctorProfileActivity award = next(DoctorProfileActivity.class);
        type(award, R.id.et_profile, "2020年北京市优秀医师");
        click(award, R.id.ib_ok);
        // The introduce screen shows only whether the award text is set, not the text itself. The
        // text is checked in the store below.
        waitFor("the award set", () -> shows(introduce, R.id.tv_awardintroduction, "已设置"));
        assertEquals("张明", storedDoctor().get("realname").getAsString());
        assertEquals("2020年北京市优秀医师", storedDoctor().get("winning").getAsString());
        assertEquals("北京朝阳医院", storedDoctor().get("hospital").getAsString());
    }

    @Test
    public void courseAndAddressAreSavedAndTheLinkPreviewsTheDoctor() {
        DoctorAccountDetailsActivity details = openProfile();
        click(details, R.id.layout_treatmentcourse);
        DoctorTreatmentcourseActivity course = next(DoctorTreatmentcourseActivity.class);
        ListView courses = ((PullToRefreshListView) course.findViewById(R.id.listview)).getRefreshableView();
        waitFor("the courses", () -> courses.getAdapter() != null && courses.getAdapter().getCount() > 4);
        // Position 4 of the course list sets the course shown as pediatrics and stores project id
        // 04.
        courses.performItemClick(null, 4, 0);
        click(course, R.id.ib_ok);
        waitFor("the new course", () -> shows(details, R.id.tv_treatmentcourse, "儿科"));

        click(details, R.id.layout_doctoraddress);
        LocationActivity location = next(LocationActivity.class);
        ListView nearby = location.findViewById(R.id.lv_address);
        waitFor("the places nearby", () -> nearby.getAdapter() != null && nearby.getAdapter().getCount() > 1);
        nearby.performItemClick(null, 1, 1);
        // The address text is read from the field after picking nearby place 1, so the wait
        // compares against whatever place the stub supplied.
        String place = text(location, R.id.et_address);
        click(location, R.id.ib_ok);
        waitFor("the new address", () -> shows(details, R.id.tv_doctoraddress, place));
        assertEquals("04", storedDoctor().get("projectid").getAsString());

        click(details, R.id.layout_preview);
        // The preview intent is read directly without opening the web screen, and it carries the
        // doctor's preview URL.
        Intent preview = nextStartedIntent();
        assertEquals(PubWebViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("http://app.clinic-host.example/preview/doctor/1", preview.getStringExtra("url"));
    }

    @Test
    public void pictureChosenIsUploadedAsTheAvatar() throws Exception {
        DoctorAccountDetailsActivity details = openProfile();
        click(details, R.id.account_image_header);
        IconDetailsActivity icon = next(IconDetailsActivity.class);
        click(icon, R.id.tv_changeicon);
        clickInDialog("从相册选择头像");
        ShadowActivity shadow = shadowOf(icon);
        // The avatar goes through two results in turn: first the gallery pick, then the crop,
        // whose bitmap comes back in the data extra.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Bitmap picture = Bitmap.createBitmap(133, 133, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        waitForToast("头像修改成功");
        String avatar = storedDoctor().get("avatar").getAsString();
        assertTrue(avatar, avatar.startsWith("http://app.example/uploads/"));
        // The uploaded URL is both stored for the doctor and copied into the app's doctor bean.
        assertEquals(avatar, MyApplication.getInstance().doctorBean.getAvatar());
    }

    @Test
    public void newPasswordSetWithTheSmsCodeLogsIn() {
        DoctorAccountDetailsActivity details = openProfile();
        click(details, R.id.layout_update_pwd);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        assertEquals(DOCTOR, text(change, R.id.tv_phone));
        click(change, R.id.btn_send_code);
        waitFor("the code sent", () -> text(change, R.id.btn_send_code).endsWith("秒后重发"));
        // The code the stub backend stored for the doctor's number is read back, so the real code
        // is known to the test.
        String code = Store.find("sms_codes", "mobile", DOCTOR).get("code").getAsString();
        type(change, R.id.et_new_pwd, "newpass88");
        type(change, R.id.et_confirm_pwd, "newpass88");
        // Always types a code that differs from the real one: 111111 when the code is 000000,
        // otherwise 000000. This makes the first submit fail.
        type(change, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(change, R.id.btn_submit);
        waitForToast("验证码错误");
        type(change, R.id.et_code, code);
        click(change, R.id.btn_submit);
        waitForToast("密码修改成功");
        assertEquals("newpass88", MyApplication.getInstance().pwd);
        // The new password is kept in the application and then used to sign in again.
        signIn(true, DOCTOR, "newpass88");
    }
}
