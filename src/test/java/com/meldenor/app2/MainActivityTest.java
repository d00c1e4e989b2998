/*
 * Tests the guest home screen: each log-in button opens LoginActivity with its role's title, the
 * how-to link starts PubWebViewActivity with the help page address, and two quick back presses
 * leave the app. The back test installs a SecurityManager whose checkExit throws, so System.exit
 * surfaces as an exception the test can catch, and the previous manager is put back in finally.
 */
package com.meldenor.app2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.KeyEvent;

import com.meldenor.app2.activity.ui.LoginActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.yjk.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;

public class MainActivityTest extends AppTestCase {

    @Test
    public void eachLogInButtonOpensLogInForItsRole() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.doctor_login_btn);
        assertEquals("医生登录", text(next(LoginActivity.class), R.id.tv_title));
        // The same home is used twice; next() consumes started intents as it searches, so this
        // LoginActivity comes from the second click.
        click(home, R.id.agent_login_btn);
        assertEquals("管理员登录", text(next(LoginActivity.class), R.id.tv_title));
    }

    @Test
    public void theHowToLinkOpensItsPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.tv_user_howToUser);
        Intent intent = nextStartedIntent();
        assertEquals(PubWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The expected address is built from BuildConfig.NET_MAIN_HOST, so the test follows
        // whatever host the build points to.
        assertEquals(BuildConfig.NET_MAIN_HOST + "/help/attention-user", intent.getStringExtra("url"));
    }

    @Test
    public void backTwiceQuicklyLeavesTheApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Constant.MEXITTIME is static and outlives earlier tests; zeroing it makes this press
        // count as the first one, which only shows the hint toast.
        Constant.MEXITTIME = 0;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", latestToast());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so restoring the manager and the rest of the run are
        // allowed; only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app stayed");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The second press also finished the screen.
        assertTrue(home.isFinishing());
    }
}
