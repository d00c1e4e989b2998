/*
 * Tests the service-editing screen, opened through ServicesTestCase.openService by the service's
 * name. Results are read back with stored(n), the backend's record of service n. Going online and
 * offline, deleting, uploading a picture and previewing are each checked against what the backend
 * stored, with a wait wherever the request finishes later.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class EditServiceActivityTest extends ServicesTestCase {

    @Test
    public void switchesAServiceOffAndOn() {
        EditServiceActivity edit = openService("约诊");
        assertEquals("下线服务", text(edit, R.id.tv_upDownService));
        click(edit, R.id.layout_upDownService);
        // The label read "下线服务", so the service was online, and the click sets online from 1 to 0
        // in the store.
        waitFor("the service offline", () -> stored(1).get("online").getAsInt() == 0);
        // The screen closes once the server answers; the label is then read to confirm it now
        // offers going online.
        waitFor("the answer", edit::isFinishing);
        assertEquals("上线服务", text(edit, R.id.tv_upDownService));

        // The first screen has finished, so the service is reopened to switch it back on.
        edit = openService("约诊");
        click(edit, R.id.layout_upDownService);
        waitFor("the service online", () -> stored(1).get("online").getAsInt() == 1);
    }

    /** A consultation service without shares cannot go online; the server holds the same rule. */
    @Test
    public void aConsultationWithoutSharesStaysOffline() {
        EditServiceActivity edit = openService("图文咨询");
        click(edit, R.id.layout_upDownService);
        assertEquals("服务分成未设置，不能上线", latestToast());
        // The refusal happens on the phone, so the toast is there at once and the stored flag
        // stays 0.
        assertEquals(0, stored(5).get("online").getAsInt());
    }

    @Test
    public void deletesAService() {
        EditServiceActivity edit = openService("家庭随访");
        click(edit, R.id.layout_delete);
        // Deletion goes ahead only after the confirm dialog is accepted.
        clickInDialog("确定");
        waitFor("the deletion", () -> stored(2) == null);
        waitFor("the screen to close", edit::isFinishing);
    }

    /** The custom service's picture: picked, cropped, uploaded and saved as the service's picture. */
    @Test
    public void uploadsThePicture() {
        EditServiceActivity edit = openService("家庭随访");
        click(edit, R.id.img_service);
        // Choosing the album starts a pick for a result; the returned image Uri then starts a crop
        // for a result.
        clickInDialog("从相册选择");
        ShadowActivity shadow = shadowOf(edit);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries its bitmap in the "data" extra, which the screen uploads and
        // then saves as the service's picture link.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        waitFor("the saved picture", () -> stored(2).get("service_avatar").getAsString().startsWith("http://app.example/uploads/"));
    }

    @Test
    public void previewsTheServicePage() {
        EditServiceActivity edit = openService("约诊");
        click(edit, R.id.layout_preView);
        Intent preview = nextStartedIntent();
        assertEquals(PubWebViewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview address ends with the service's id, 1 for this service.
        assertEquals("http://app.example/preview/service/1", preview.getStringExtra("url"));
    }
}
