/*
 * Drives the app's broadcast receivers inside Robolectric and checks what they started, toasted or
 * logged. send broadcasts an intent through the application and calls settle before any assertion
 * runs. The update test runs the same action three times: with a newer version in the Store, with
 * 1.10.0 removed, and with no active network. The other test checks which receiver the refresh
 * action resolves to and what the two call notifications log.
 */
package com.meldenor.app2.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.json.bean.NewVersionInfo;
import com.meldenor.app2.update.utils.UpdateActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Store;

public class ReceiversTest extends AppTestCase {

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        settle();
    }

    @Test
    public void theUpdateBroadcastOffersANewerVersionOnly() {
        send("com.android.update");
        Intent[] started = new Intent[1];
        // A lambda can only capture effectively final locals, so a one-element array holds the
        // intent that the poll found.
        waitFor("the update screen", () -> (started[0] = nextStartedIntent()) != null);
        assertEquals(UpdateActivity.class.getName(), started[0].getComponent().getClassName());
        // The flag is needed because the activity is started from a receiver's context rather than
        // from an activity.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("1.10.0", ((NewVersionInfo) started[0].getSerializableExtra("info")).getVersion());

        // the same version: the check runs quietly
        Store.remove("app_versions", v -> Store.is(v, "version", "1.10.0"));
        // Once the 1.10.0 row is gone, the same broadcast must start nothing and show no toast at
        // all.
        send("com.android.update");
        assertNull(nextStartedIntent());
        assertEquals(0, ShadowToast.shownToastCount());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the third broadcast ends in the not-connected toast instead of a
        // version check.
        shadowOf(cm).setActiveNetworkInfo(null);
        send("com.android.update");
        assertEquals("您还未连接网络", latestToast());
    }

    @Test
    public void weChatRefreshAndCallNotificationsReachTheirReceivers() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Checks the manifest registration: the first receiver Robolectric resolves for this
        // action must be an AppRegister.
        assertEquals(AppRegister.class, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh)
                .get(0).getClass());
        send(refresh.getAction());

        // The call notifications go through LocalBroadcastManager, not the application, so their
        // receiver must be registered locally. extra_info carries the call id as JSON.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("MtcCallIncomingNotification").putExtra("extra_info", "{\"MtcCallIdKey\":7}"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("MtcCallDidTermNotification"));
        settle();
        // The log entries keep send order: the incoming-call line comes first and the termination
        // line second.
        assertTrue(ShadowLog.getLogsForTag("JusTalkReceiver").get(0).msg.startsWith("来电"));
        assertEquals("通话结束", ShadowLog.getLogsForTag("JusTalkReceiver").get(1).msg);
    }
}
