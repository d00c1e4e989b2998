/*
 * Checks the clinic manager's account tab and provides helpers that other tests call.
 * openAccountTab signs in as the manager and waits for the tab to show the manager. text and click
 * read and press views inside a view tree, find searches a tree for a text, and confirm presses
 * the last alert's positive button. The tests cover the tab's entries, switching to the linked
 * doctor account and how the next start signs in from what was saved, the server refusing such a
 * switch, a manager with no doctor account, and logging out.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.appstart.AppStart;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.Auth;
import stubs.backend.Store;

public class BrokersAccountFragmentTest extends AppTestCase {

    /** Signs in as the clinic manager and opens the account tab once the manager's info is shown; returns its view. */
    public static View openAccountTab() {
        DoctorMainActivity main = signInAsManager();
        click(main, R.id.rad_account);
        // The tab fragment is found by type among the main screen's fragments; Optional.get throws
        // if no such fragment is there.
        BrokersAccountFragment tab = (BrokersAccountFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BrokersAccountFragment).findFirst().get();
        waitFor("the manager's info", () -> "李院长".equals(text(tab.getView(), R.id.tv_brokersname)));
        // Taking the next started intent here leaves the tests' own checks to see only the intents
        // their clicks start.
        nextStartedIntent();
        return tab.getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper after the click runs whatever the click posted, so callers can
        // check the outcome at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text view showing that text, in the view or below it (the items of a choice sheet). */
    public static View find(View view, String text) {
        // The search is depth-first: a matching TextView is returned before its children are
        // looked at, the first match in child order wins, and null means nothing matched.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition also stops at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the positive button of the alert shown last. */
    public static void confirm() {
        // The button is looked up by the app's alert layout id, so only dialogs built with that
        // layout can be confirmed here.
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass() {
        return nextStartedIntent().getComponent().getClassName();
    }

    @Test
    public void tabShowsTheManagerAndOpensItsEntries() {
        View tab = openAccountTab();
        assertEquals("13800000002", text(tab, R.id.tv_brokersphone));
        assertEquals("560.00元", text(tab, R.id.tv_money));
        click(tab, R.id.layout_yjk_statement);
        assertEquals("http://app.clinicapp.example/help/clinic-statement", nextStartedIntent().getStringExtra("url"));
        click(tab, R.id.layout_yjk_helpcenter);
        assertTrue(startedClass().endsWith("helpCenter.HelpCenterActivity"));
        click(tab, R.id.layout_mywallet);
        assertTrue(startedClass().endsWith("MyWalletActivity"));
        click(tab, R.id.layout_myincome);
        Intent income = nextStartedIntent();
        assertTrue(income.getComponent().getClassName().endsWith("MyIncomeActivity"));
        // The income screen gets the clinic id as a string extra.
        assertEquals("1", income.getStringExtra("clinicid"));
        // the update check asks the server, then answers with a toast or the update screen
        int toasts = ShadowToast.shownToastCount();
        click(tab, R.id.layout_checkforupdates);
        // Either outcome passes: a new toast, or an intent to the update screen.
        waitFor("the update check", () -> {
            Intent next = nextStartedIntent();
            return ShadowToast.shownToastCount() > toasts
                    || next != null && next.getComponent().getClassName().endsWith("UpdateActivity");
        });
    }

    @Test
    public void switchToTheDoctorAccountThenTheNextStartSignsInAsThatDoctor() {
        View tab = openAccountTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_changetodoc).getVisibility());
        click(tab, R.id.btn_changetodoc);
        confirm();
        DoctorMainActivity doctorMain = next(DoctorMainActivity.class);
        // The new main screen is started with role 2, the same value saved as loginType, while the
        // manager's loginType is 1.
        assertEquals("2", doctorMain.getIntent().getStringExtra("role"));
        assertEquals("切换成功", latestToast());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2", SPUtil.getString(context, "loginType"));
        // The saved password is encrypted; decrypting it with the app's Tea helper and that key
        // must give the manager's password back.
        assertEquals(MANAGER_PASSWORD, new String(EncryptionUtil.getTea()
                .decrypt(SPUtil.getBytes(context, "pwd"), "1234567890123456".getBytes())));

        // the next start: a new process knows only what was saved
        MyApplication app = MyApplication.getInstance();
        // Each in-memory account field is nulled before initAccountInfo reloads from the saved
        // settings; a field left set would let the restart pass without reading storage.
        app.loginBean = null;
        app.doctorBean = null;
        app.clinicBean = null;
        app.brokersBean = null;
        app.userName = null;
        app.pwd = null;
        app.initAccountInfo();
        Robolectric.buildActivity(AppStart.class).setup();
        // The two-second idle lets the start screen move on to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DoctorMainActivity restarted = next(DoctorMainActivity.class);
        assertEquals("2", restarted.getIntent().getStringExtra("role"));
        assertEquals("李院长", app.doctorBean.getRealname());
        assertEquals(MANAGER_PASSWORD, app.pwd);
        // The new token belongs to the doctor client, which shows the restart signed in again as
        // the doctor.
        assertEquals("DOCTOR_CLIENT_ID", Auth.clientOf(app.loginBean.getAccess_token()));
    }

    @Test
    public void aSwitchTheServerRefusesLeavesTheManagerSignedIn() {
        View tab = openAccountTab();
        // Changing the stored password makes the switch's own sign-in fail while the manager's
        // token stays valid.
        Store.find("users", "id", 2).addProperty("password", "changed-elsewhere");
        click(tab, R.id.btn_changetodoc);
        confirm();
        waitFor("the refusal", () -> "账号或密码错误".equals(latestToast()));
        assertNull(nextStartedIntent());
        // loginType stays 1, the manager's value, and no screen was started.
        assertEquals("1", MyApplication.getInstance().loginType);

        // signed in as the doctor, but his details are refused: the manager keeps his own sign-in
        Store.find("users", "id", 2).addProperty("password", MANAGER_PASSWORD);
        // With the password restored the sign-in passes, so only the missing doctor record can
        // cause this refusal.
        Store.remove("doctors", d -> Store.is(d, "user_id", 2));
        click(tab, R.id.btn_changetodoc);
        confirm();
        waitFor("the refused details", () -> "您还不是医生".equals(latestToast()));
        assertNull(nextStartedIntent());
        // The manager's token is still the one in use, so the successful doctor sign-in was not
        // kept.
        assertEquals("MANAGER_CLIENT_ID", Auth.clientOf(MyApplication.getInstance().loginBean.getAccess_token()));
    }

    @Test
    public void aManagerWithoutADoctorAccountHasNoSwitch() {
        // The flag is changed before the tab opens, so the manager's data already carries it when
        // the tab loads.
        Store.find("users", "id", 2).addProperty("doctor", 0);
        View tab = openAccountTab();
        assertEquals(View.GONE, tab.findViewById(R.id.btn_changetodoc).getVisibility());
    }

    @Test
    public void logOutClearsTheSavedLogInAndShowsTheGuestHome() {
        View tab = openAccountTab();
        // The token is kept so that, after logout, the server side can be checked to have dropped
        // it.
        String token = MyApplication.getInstance().loginBean.getAccess_token();
        click(tab, R.id.btn_logout);
        confirm();
        next(MainActivity.class);
        assertEquals("退出成功", latestToast());
        assertNull(Auth.userOf(token));
        Context context = RuntimeEnvironment.getApplication();
        // The saved login type and the saved clinic object are both cleared.
        assertEquals("", SPUtil.getString(context, "loginType", ""));
        assertNull(SPUtil.readObjectExt(context, "clinicBean"));
    }
}
