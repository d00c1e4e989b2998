package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.function.Predicate;

/** Base of the doctor's account tests: the account tab of a signed-in doctor, dialogs and views found by their text. */
public abstract class DoctorAccountTestCase extends AppTestCase {

    /** Signs in as doctor 1 and opens the account tab once it shows the doctor. */
    protected static DoctorMainActivity openAccountTab() {
        DoctorMainActivity main = signInAsDoctor();
        click(main, R.id.rad_account);
        waitFor("the account tab", () -> main.findViewById(R.id.tv_doctorname) != null
                && "张医生".equals(text(main, R.id.tv_doctorname)));
        return main;
    }

    /** The doctor's profile screen, opened from the account tab's head. */
    protected static DoctorAccountDetailsActivity openProfile() {
        DoctorMainActivity main = openAccountTab();
        click(main, R.id.rl_account_top);
        return next(DoctorAccountDetailsActivity.class);
    }

    /** Clicks the view of the latest dialog whose text is the given one (action sheet items, dialog buttons). */
    protected static void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && label.equals(((TextView) v).getText().toString()));
        assertNotNull("no " + label + " in the dialog", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the positive button of the latest IOSAlertDialog. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(latestToast()));
    }

    protected static boolean shows(Activity activity, int id, String text) {
        return text.equals(text(activity, id));
    }

    /** Answers the camera the activity started last: a picture in the file it asked for, then RESULT_OK. */
    protected static void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}
