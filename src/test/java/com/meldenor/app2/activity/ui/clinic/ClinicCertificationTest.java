/*
 * Walks the clinic certification screens against the stub backend. One test replaces the manager's
 * ID picture through the gallery picker and checks that the stored qualification goes into review.
 * The other deletes that picture and checks that the stored record is gone. Both tests reach the
 * upload screen through openCertification, then assert on the stub store and on the manager row of
 * the certification screen, which reloads after the upload screen finishes.
 */
package com.meldenor.app2.activity.ui.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.CertificationExampleActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.Store;

public class ClinicCertificationTest extends ClinicTestCase {

    /**
     * Opens settings, then certification, and waits until the permit row shows its loaded status
     * text, so the certificate data has arrived before any row is clicked.
     */
    private static ClinicCertifificationActivity openCertification() {
        DoctorMainActivity main = openClinicTab();
        click(main, R.id.layout_clinicInfo);
        ClinicManageActivity manage = next(ClinicManageActivity.class);
        click(manage, R.id.rl_clinic_identification);
        ClinicCertifificationActivity certification = next(ClinicCertifificationActivity.class);
        waitFor("the certificates", () -> text(certification, R.id.tv_permit).equals("认证成功"));
        return certification;
    }

    /**
     * The first clinic 1 qualification of type 8 in the stub store, or null when there is none,
     * which is what the deletion test asserts.
     */
    private static JsonObject managerPicture() {
        return Store.where("clinic_qualifications", q -> Store.is(q, "clinic_id", 1) && Store.is(q, "type", 8))
                .stream().findFirst().orElse(null);
    }

    @Test
    public void theManagersIdPictureIsReplacedAndGoesToReview() throws Exception {
        ClinicCertifificationActivity certification = openCertification();
        click(certification, R.id.rl_manager);
        IdentityAuthenticationActivity upload = next(IdentityAuthenticationActivity.class);
        assertEquals("云诊所管理员身份认证", text(upload, R.id.tv_title));
        click(upload, R.id.tv_checkexample);
        CertificationExampleActivity example = next(CertificationExampleActivity.class);
        assertEquals("云诊所管理员身份认证示例。", text(example, R.id.tv_describe));

        // The picture menu is opened from the upload screen after returning from the example
        // screen.
        click(upload, R.id.img_selectImg);
        clickText(dialog(), "更换图片");
        clickText(dialog(), "从相册选择");
        // A real PNG file is written into the cache directory, so the URI returned from the
        // gallery points at a readable 800 by 500 image.
        File picture = new File(upload.getCacheDir(), "idcard.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(upload);
        // Feeds the gallery result back for the intent the screen started, as the picker would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitFor("the picture saved", upload::isFinishing);
        // The stored qualification's state and its upload URL from the stub backend are read back
        // after the screen finishes.
        assertEquals("5", managerPicture().get("state").getAsString());
        assertTrue(managerPicture().get("file_url").getAsString().startsWith("http://app.example/uploads/"));
        waitFor("the certificate in review", () -> text(certification, R.id.tv_manager).equals("认证中"));
    }

    @Test
    public void aDeletedPictureIsNotSetAnyMore() {
        ClinicCertifificationActivity certification = openCertification();
        click(certification, R.id.rl_manager);
        IdentityAuthenticationActivity upload = next(IdentityAuthenticationActivity.class);
        click(upload, R.id.img_selectImg);
        clickText(dialog(), "删除图片");
        // Deletion asks for confirmation with the OK text before the screen sends it.
        clickText(dialog(), certification.getString(R.string.str_title_ok));
        waitFor("the picture deleted", upload::isFinishing);
        assertNull(managerPicture());
        waitFor("the certificate not set", () -> text(certification, R.id.tv_manager).equals("未认证"));
    }
}
