package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.CallBack;
import com.cyvelix.model.CYVELIXConfig;
import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import stubs.backend.Store;

/**
 * Base of the help-desk tests: a host screen that makes the README example's calls (init with the help desk's host,
 * e-mail and app id, then the start calls), and the steps a user takes on the help-desk screens.
 */
public abstract class HelpDeskTestCase extends AppTestCase {
    protected static final String HOST = "helpdesk.example", APP_ID = "hd-app-0001";
    protected static final String EMAIL = "doctor@helpdesk.example";

    protected Activity host;
    /** "ok:<text>" or "failed:<text>" once init has called back */
    protected String result;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CYVELIXConfig.INSTANCE.setPrintLog(true);
    }

    protected CallBack callBack() {
        result = null;
        return new CallBack() {
            public void onSuccess(String text) {
                result = "ok:" + text;
            }

            public void onFailure(String text) {
                result = "failed:" + text;
            }
        };
    }

    /** The README's init without password; returns what the call back said. */
    protected String init(String host, String email, String appId) {
        CYVELIXConfig.INSTANCE.init(this.host, host, email, appId, callBack());
        waitFor("init", () -> result != null);
        return result;
    }

    protected void signIn() {
        assertEquals("ok:登录成功", init(HOST, EMAIL, APP_ID));
    }

    protected static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Waits until the list holds n rows. */
    protected static ListView rows(Activity activity, int id, int n) {
        ListView list = list(activity, id);
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    /** The text of a view in the given row, as the list draws it. */
    protected static String cell(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Picks "相册" in the action sheet and answers the picker with a new picture file of 7 bytes. */
    protected static void pickPicture(Activity activity, String name) throws IOException {
        Dialog sheet = ShadowDialog.getLatestDialog();
        findText(sheet.getWindow().getDecorView(), "相册").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the latest MessageBox. */
    protected static String boxMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The last record the stand-in stored in a collection. */
    protected static JsonObject last(String collection) {
        List<JsonObject> all = Store.where(collection, o -> true);
        return all.get(all.size() - 1);
    }
}
