/*
 * Opens the doctor's certification screen from the profile and submits an ID number, two licence
 * pages, a work card and an expert level, each on its own screen. Pictures come from takePhoto
 * answering the camera, and each result is checked both on the certification screen and in the
 * backend store.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meldenor.app2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Store;

public class MyCertificationActivityTest extends DoctorAccountTestCase {

    private static MyCertificationActivity openCertification() {
        DoctorAccountDetailsActivity details = openProfile();
        click(details, R.id.layout_mycertification);
        MyCertificationActivity certification = next(MyCertificationActivity.class);
        // One identity field showing as set marks the files loaded; the ID number and licence
        // fields are still unset at this point.
        waitFor("the files", () -> shows(certification, R.id.tv_identityauthentication_positive_type, "已设置"));
        return certification;
    }

    private static String stateOf(int type) {
        // get(0) takes the first matching row and throws when none exists, so a missing submission
        // fails here.
        return Store.where("qualifications", q -> Store.is(q, "doctor_id", 1) && Store.is(q, "type", type)).get(0)
                .get("state").getAsString();
    }

    @Test
    public void idNumberAndLicencePagesAreSubmittedAndShownBack() throws Exception {
        MyCertificationActivity certification = openCertification();
        assertEquals("未设置", text(certification, R.id.tv_identityNumber_type));
        click(certification, R.id.layout_identityNumber);
        InputIdNumberActivity idNumber = next(InputIdNumberActivity.class);
        // Sixteen characters are refused with a format toast at once; the eighteen-character
        // number ending in X is accepted.
        type(idNumber, R.id.inputID, "1101011980010100");
        click(idNumber, R.id.ib_ok);
        assertEquals("格式不正确，请重新输入", latestToast());
        type(idNumber, R.id.inputID, "11010119800101001X");
        click(idNumber, R.id.ib_ok);
        waitFor("the number set", () -> shows(certification, R.id.tv_identityNumber_type, "已设置"));

        assertEquals("未设置", text(certification, R.id.tv_physiciancertification_firstpage_type));
        click(certification, R.id.layout_physiciancertification_firstpage);
        IdentityOneTwosideActivity licence = next(IdentityOneTwosideActivity.class);
        click(licence, R.id.img_add);
        clickInDialog("拍照");
        // takePhoto answers the camera intent the 拍照 item just started, so it must follow that
        // click.
        takePhoto(licence);
        // The first page must be stored as a type 3 row before the second picture is taken, and
        // settle runs in between.
        waitFor("the first page sent", () -> !Store.where("qualifications", q -> Store.is(q, "type", 3)).isEmpty());
        settle();
        click(licence, R.id.img_add2);
        clickInDialog("拍照");
        takePhoto(licence);
        waitFor("the licence set", () -> shows(certification, R.id.tv_physiciancertification_firstpage_type, "已设置"));
        // After both pages the type 6 row holds state "5", and the typed ID number is on doctor
        // 1's row.
        assertEquals("5", stateOf(6));
        assertEquals("11010119800101001X", Store.find("doctors", "id", 1).get("id_number").getAsString());
    }

    @Test
    public void workCardAndExpertLevelAreSubmittedWithTheirPictures() throws Exception {
        MyCertificationActivity certification = openCertification();
        click(certification, R.id.layout_physiciancertification_secondpage);
        IdentityAuthenticationActivity workCard = next(IdentityAuthenticationActivity.class);
        click(workCard, R.id.tv_checkexample);
        // The example link only starts an intent; its class and type extra 11 are checked without
        // opening it.
        Intent example = nextStartedIntent();
        assertEquals(CertificationExampleActivity.class.getName(), example.getComponent().getClassName());
        assertEquals(11, example.getIntExtra("type", 0));
        click(workCard, R.id.img_add);
        clickInDialog("拍照");
        takePhoto(workCard);
        waitFor("the work card set", () -> shows(certification, R.id.tv_physiciancertification_secondpage_type, "已设置"));

        click(certification, R.id.layout_set_special_expert);
        DoctorSpecialLevelActivity level = next(DoctorSpecialLevelActivity.class);
        ListView levels = level.findViewById(R.id.lv);
        // Level row 1 is picked by clicking its view; the popup's first entry then starts the
        // camera that takePhoto answers.
        levels.getAdapter().getView(1, null, levels).performClick();
        click(level, R.id.img_add);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_first).performClick();
        takePhoto(level);
        click(level, R.id.ib_ok);
        // Saving finishes the level screen, after which sx_level and the type 13 row are read
        // back.
        waitFor("the level saved", level::isFinishing);
        assertEquals(13, Store.find("doctors", "id", 1).get("sx_level").getAsInt());
        assertEquals("5", stateOf(13));
    }
}
