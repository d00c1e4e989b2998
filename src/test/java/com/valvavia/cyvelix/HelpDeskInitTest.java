/*
 * Checks CYVELIXConfig.init, which signs the end user in to the help desk and reports through
 * onSuccess or onFailure of a CallBack. On success, KF5Application keeps the user and a Base64
 * basic string built from the app id and the user's jwttoken. On failure the string is empty, and
 * the start calls show the failure in a message box instead of opening a screen. Both the token
 * form and the password form of init are covered.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvelix.api.CallBack;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.CYVELIXConfig;
import com.google.gson.JsonObject;
import com.meldenor.app2.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.backend.Store;

/** Job 1: init signs the end user in to the help desk (user and token kept) or ends in the failure shown. */
public class HelpDeskInitTest extends HelpDeskTestCase {

    @Test
    public void signsInAndKeepsUserAndToken() {
        // a start call made from onSuccess opens its screen
        Intent[] opened = new Intent[1];
        // The callback starts a screen from inside onSuccess, which shows that init has stored its
        // state before calling back.
        CYVELIXConfig.INSTANCE.init(host, HOST, EMAIL, APP_ID, new CallBack() {
            public void onSuccess(String text) {
                CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 0);
                opened[0] = nextStartedIntent();
            }

            public void onFailure(String text) {
            }
        });
        waitFor("init", () -> opened[0] != null);
        assertEquals(HelpCenterActivity.class.getName(), opened[0].getComponent().getClassName());
        KF5Application app = KF5Application.getInstance();
        assertTrue(app.isSuccess());
        assertEquals("张医生", app.getUser_2().getName());
        JsonObject user = Store.find("hd_users", "email", EMAIL);
        // Decoded, the basic string is "<appId>/jwttoken:<token>", where the token is the one
        // stored for this user in hd_users.
        String basic = new String(Base64.getDecoder().decode(app.getBaseString()), StandardCharsets.UTF_8);
        assertEquals(APP_ID + "/jwttoken:" + user.get("jwttoken").getAsString(), basic);

        // The password form must produce the same basic string as the token form.
        CYVELIXConfig.INSTANCE.init(host, HOST, EMAIL, "kf123456", APP_ID, callBack());
        waitFor("password init", () -> result != null);
        assertEquals("ok:登录成功", result);
        assertEquals(basic, new String(Base64.getDecoder().decode(app.getBaseString()), StandardCharsets.UTF_8));
    }

    @Test
    public void failuresAreShownAndTheScreensStayClosed() {
        signIn();
        String unreachable = host.getString(R.string.server_unsul);
        // An unreachable host fails with the server_unsul text and leaves the app signed out, even
        // though signIn succeeded before.
        assertEquals("failed:" + unreachable, init("nohost.example", EMAIL, APP_ID));
        assertFalse(KF5Application.getInstance().isSuccess());
        assertEquals("", KF5Application.getInstance().getBaseString());
        CYVELIXConfig.INSTANCE.startFeedBackActivity(host);
        assertNull(nextStartedIntent());
        // The start call opens nothing and shows the failure in a message box.
        assertEquals(unreachable, boxMessage());

        // Refusals from the help desk pass their own message through to onFailure.
        assertEquals("failed:该用户已被停用，请联系客服", init(HOST, "blocked@helpdesk.example", APP_ID));
        assertEquals("failed:appid无效，请检查SDK的初始化参数", init(HOST, EMAIL, "hd-app-9999"));
        CYVELIXConfig.INSTANCE.init(host, HOST, EMAIL, "wrong", APP_ID, callBack());
        waitFor("password init", () -> result != null);
        assertEquals("failed:邮箱或密码错误", result);

        // a start call made from onFailure shows that failure, not the one before
        result = null;
        // Here the blocked user's message must replace the earlier wrong-password failure in the
        // box.
        CYVELIXConfig.INSTANCE.init(host, HOST, "blocked@helpdesk.example", APP_ID, new CallBack() {
            public void onSuccess(String text) {
            }

            public void onFailure(String text) {
                CYVELIXConfig.INSTANCE.startFeedBackListActivity(host);
                result = text;
            }
        });
        waitFor("init", () -> result != null);
        assertEquals("该用户已被停用，请联系客服", boxMessage());
        assertNull(nextStartedIntent());
    }
}
