/*
 * Tests where the splash leads: to the guest home when nobody is signed in, to the main screen
 * with the saved role and password after a restart, and back to the guest home when the saved
 * password stops working. launch() builds AppStart and advances 3 s of looper time for its fade
 * and pause. restart() first drains 20 s of scheduled work, then clears the Application's account
 * fields and calls initAccountInfo, so those fields come only from what was saved.
 */
package com.meldenor.app2.activity.appstart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubs.backend.Store;

public class AppStartTest extends AppTestCase {

    /** The launcher starts AppStart; its splash fades in and pauses before it decides where to go. */
    public static void launch() {
        Robolectric.buildActivity(AppStart.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** A new process, once the old one has run out of scheduled work: the Application reads the saved log-in again. */
    public static void restart() {
        // Delayed tasks of the signed-in session run out here, so none of them fires after the
        // simulated restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        MyApplication app = MyApplication.getInstance();
        app.loginBean = null;
        app.doctorBean = null;
        app.clinicBean = null;
        app.userName = null;
        app.pwd = null;
        app.initAccountInfo();
    }

    @Test
    public void withNobodySignedInTheSplashOpensTheGuestHome() {
        launch();
        MainActivity home = next(MainActivity.class);
        assertEquals("医生登录", text(home, R.id.doctor_login_btn));
    }

    @Test
    public void theNextStartLogsInWithTheSavedPasswordForTheSavedRole() {
        signInAsManager();
        restart();
        launch();
        DoctorMainActivity main = next(DoctorMainActivity.class);
        // The manager's automatic log-in carries role "1" in the main screen's intent.
        assertEquals("1", main.getIntent().getStringExtra("role"));
        assertEquals(MANAGER_PASSWORD, MyApplication.getInstance().pwd);
    }

    @Test
    public void whenTheAutomaticLogInFailsTheGuestHomeOpens() {
        signInAsDoctor();
        // Changing the stored password makes the saved one fail at the next automatic log-in.
        Store.find("users", "username", DOCTOR).addProperty("password", "changed123");
        restart();
        launch();
        next(MainActivity.class);
    }
}
