/*
 * Checks that HeatService, once created, posts heartbeats to the Store, counted as heartbeats rows
 * whose user_id is 1. The first test expects the signed-in doctor's token to stay unchanged. The
 * second backdates failureTime, so the service must renew the token before its beat. Each test
 * destroys the service in finally, so a failed wait does not leave it running.
 */
package com.meldenor.app2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.yjk.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import stubs.backend.Auth;
import stubs.backend.Store;

public class HeatServiceTest extends AppTestCase {

    private static List<JsonObject> beats() {
        return Store.where("heartbeats", b -> Store.is(b, "user_id", 1));
    }

    @Test
    public void postsTheSignedInDoctorsHeartbeatWhileRunning() {
        signInAsDoctor();
        String token = MyApplication.getInstance().loginBean.getAccess_token();
        ServiceController<HeatService> service = Robolectric.buildService(HeatService.class).create();
        try {
            waitFor("a heartbeat", () -> !beats().isEmpty());
            assertEquals(token, MyApplication.getInstance().loginBean.getAccess_token());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void anExpiredTokenIsRenewedBeforeTheHeartbeat() {
        signInAsDoctor();
        String token = MyApplication.getInstance().loginBean.getAccess_token();
        // A failureTime one second in the past marks the token as expired.
        SPUtil.putLong(MyApplication.getInstance(), "failureTime", System.currentTimeMillis() - 1000);
        ServiceController<HeatService> service = Robolectric.buildService(HeatService.class).create();
        try {
            waitFor("a heartbeat", () -> !beats().isEmpty());
            String renewed = MyApplication.getInstance().loginBean.getAccess_token();
            assertNotEquals(token, renewed);
            // The new token must have been issued to the doctor client. failureTime must be pushed
            // into the future, so the next check does not renew again.
            assertEquals("DOCTOR_CLIENT_ID", Auth.clientOf(renewed));
            assertTrue(SPUtil.getLong(MyApplication.getInstance(), "failureTime") > System.currentTimeMillis());
        } finally {
            service.destroy();
        }
    }
}
