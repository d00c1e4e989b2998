package com.meldenor.app2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldenor.app2.activity.ui.LoginActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorTreatmentcourseActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.http.utils.NetworkTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubs.backend.Backend;

/**
 * Base of the app's tests: the backend stand-in runs with its seed data, the main looper is driven by hand, and
 * screens are opened the way the app opens them (the intent an activity started is built into the next activity).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
    public static final String DOCTOR = "13800000001", DOCTOR_PASSWORD = "doctor123";
    public static final String MANAGER = "13800000002", MANAGER_PASSWORD = "manager123";

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Each test is a new process: the screens of earlier tests, which static state outlives, get none of this
     * test's events and are not closed by its exit.
     */
    @Before
    public void forgetEarlierScreens() throws Exception {
        MyApplication.list.clear();
        // the course picks DoctorTreatmentcourseActivity keeps in a static map (cleared only when it is destroyed)
        DoctorTreatmentcourseActivity.map.clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * The requests a test started answer within it (up to 5 s), not in the next test's app; then its screens leave
     * the window manager, so that a late answer cannot lay them out in the next test.
     */
    @After
    public void letRequestsFinish() throws Exception {
        waitForRequests();
        for (Activity activity : new ArrayList<>(MyApplication.list)) {
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
    }

    /** Waits (up to 5 s) until the app's requests have answered and their answers have been handled. */
    protected static void waitForRequests() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetworkTask.getInstance().getThreadPool();
        int i = 0;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && ++i < 250);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets pending work (network answers included) finish for a while, then idles the main looper. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity of the given type and opens it with that intent. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        T activity = Robolectric.buildActivity(type, found[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent of the next activity the app started (null when none), without opening it. */
    protected static Intent nextStartedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Signs in from the guest home as a user would: the doctor's or the manager's log-in button, account and
     * password, log in; returns the main screen the app opens.
     */
    protected static DoctorMainActivity signIn(boolean asDoctor, String account, String password) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, asDoctor ? R.id.doctor_login_btn : R.id.agent_login_btn);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        return next(DoctorMainActivity.class);
    }

    protected static DoctorMainActivity signInAsDoctor() {
        return signIn(true, DOCTOR, DOCTOR_PASSWORD);
    }

    protected static DoctorMainActivity signInAsManager() {
        return signIn(false, MANAGER, MANAGER_PASSWORD);
    }
}
