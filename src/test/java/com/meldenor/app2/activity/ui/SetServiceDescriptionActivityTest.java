/*
 * Tests the service description editor reached from EditServiceActivity, using openService and
 * stored(2) to read the saved service row. One test types text and feeds an album picture through
 * a registered content-resolver stream, then checks that saving uploads the image and stores both
 * fields. The other marks the service as under review and checks that saving is refused and the
 * stored text stays untouched.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SetServiceDescriptionActivityTest extends ServicesTestCase {

    /** The text and a picture from the album: the picture is uploaded, then both are saved. */
    @Test
    public void savesTheTextAndAPicture() {
        EditServiceActivity edit = openService("家庭随访");
        assertEquals("未设置", text(edit, R.id.tv_serviceDes));
        click(edit, R.id.layout_setServiceDes);
        SetServiceDescriptionActivity des = next(SetServiceDescriptionActivity.class);
        type(des, R.id.et_serviceContent, "夜间上门随访，每次一小时。");
        // The counter shows the characters left. The typed text has 13 characters, so 1000 − 13 =
        // 987, which puts the limit at 1000.
        assertEquals("可输入987个文字", text(des, R.id.tv_num));

        Uri picture = Uri.parse("content://media/external/images/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40×30 PNG is encoded so that the activity reads valid image bytes from the
        // content URI.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each read of the URI gets a fresh stream over the same bytes, so the activity can open
        // it more than once.
        shadowOf(des.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        click(des, R.id.img_add);
        clickInDialog("从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(des).getNextStartedActivityForResult();
        // The album result is delivered by hand, with the registered URI as its data.
        shadowOf(des).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
        click(des, R.id.tv_right);
        waitFor("the saved description", () -> "已设置".equals(text(edit, R.id.tv_serviceDes)));
        assertEquals("夜间上门随访，每次一小时。", stored(2).get("descriptions").getAsString());
        assertTrue(stored(2).get("images").getAsString().startsWith("http://app.example/uploads/"));
    }

    /** While an update is under review nothing can be changed. */
    @Test
    public void aServiceUnderReviewCannotBeChanged() {
        // Setting publish to 5 on the stored row is how this test puts the service under review.
        stored(2).addProperty("publish", 5);
        EditServiceActivity edit = openService("家庭随访");
        click(edit, R.id.layout_setServiceDes);
        SetServiceDescriptionActivity des = next(SetServiceDescriptionActivity.class);
        type(des, R.id.et_serviceContent, "新的描述");
        click(des, R.id.tv_right);
        assertEquals(des.getString(R.string.str_update_verifying), latestToast());
        // The stored description stays empty, so the refusal happened before anything was saved.
        assertEquals("", stored(2).get("descriptions").getAsString());
    }
}
