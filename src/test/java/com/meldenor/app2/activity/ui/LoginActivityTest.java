/*
 * Signs in through the guest home's doctor and manager log-in buttons. The tests check what the
 * app keeps afterwards: the role extra on the main screen, the beans on MyApplication and the
 * account fields saved through SPUtil. An account with no doctor or clinic record goes through
 * AgreementActivity, which creates the record. The try-it accounts sign in without saving
 * anything, and field errors are reported before any request is sent.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.yjk.utils.EncryptionUtil;
import com.meldenor.app2.yjk.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Store;

public class LoginActivityTest extends AppTestCase {

    /** The guest home's log-in button for the role, then LoginActivity. */
    static LoginActivity openLogIn(boolean asDoctor) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, asDoctor ? R.id.doctor_login_btn : R.id.agent_login_btn);
        // next() returns the LoginActivity that the button started.
        return next(LoginActivity.class);
    }

    private static LoginActivity logIn(boolean asDoctor, String account, String password) {
        LoginActivity login = openLogIn(asDoctor);
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        click(login, R.id.bt_login);
        return login;
    }

    /** Ticks the agreement on the screen the app opened and accepts it. */
    static void accept(AgreementActivity agreement) {
        ((CheckBox) agreement.findViewById(R.id.register_phone_checkbox)).setChecked(true);
        // The box is set with setChecked rather than a click, so it ends ticked whatever state it
        // was in.
        click(agreement, R.id.bt_create);
    }

    @Test
    public void doctorSignsInToTheMainScreen() {
        DoctorMainActivity main = signInAsDoctor();
        // The main screen gets role "2" for a doctor and "1" for a manager.
        assertEquals("2", main.getIntent().getStringExtra("role"));
        assertEquals("张医生", MyApplication.getInstance().doctorBean.getRealname());
        assertEquals(DOCTOR, SPUtil.getString(main, "account"));
        assertEquals("2", SPUtil.getString(main, "loginType"));
        // The password is saved encrypted; decrypting it with the cipher from
        // EncryptionUtil.getTea and this fixed key gives back the typed password.
        byte[] pwd = EncryptionUtil.getTea().decrypt(SPUtil.getBytes(main, "pwd"), "1234567890123456".getBytes());
        assertEquals(DOCTOR_PASSWORD, new String(pwd));
        assertNotNull(SPUtil.readObjectExt(main, "loginBean"));
    }

    @Test
    public void managerSignsInToTheClinicTheyLastUsed() {
        // Adds one log-in record per clinic for user 2; clinic 2's time is the later one, and
        // sign-in chooses the clinic used last.
        for (int clinic = 1; clinic <= 2; clinic++) {
            JsonObject login = new JsonObject();
            login.addProperty("user_id", 2);
            login.addProperty("clinic_id", clinic);
            // The month digit is the clinic number, so clinic 2's time sorts after clinic 1's.
            login.addProperty("last_login", "2024/0" + clinic + "/01 09:00:00");
            Store.insert("clinic_logins", login);
        }
        DoctorMainActivity main = signInAsManager();
        assertEquals("1", main.getIntent().getStringExtra("role"));
        assertEquals("光华门诊部", MyApplication.getInstance().clinicBean.getName());
        // Signing in updates the chosen clinic's record, so its time no longer matches the seeded
        // one.
        waitFor("the log-in log", () -> !Store.find("clinic_logins", "clinic_id", 2)
                .get("last_login").getAsString().startsWith("2024/02"));
    }

    @Test
    public void anAccountThatIsNoDoctorYetAcceptsTheAgreementFirst() {
        logIn(true, "13800000003", "newuser123");
        AgreementActivity agreement = next(AgreementActivity.class);
        click(agreement, R.id.register_phone_checkbox);
        // Creating is refused here, which shows that the click above left the box unticked.
        click(agreement, R.id.bt_create);
        assertEquals("您还未同意协议", latestToast());
        accept(agreement);
        DoctorMainActivity main = next(DoctorMainActivity.class);
        assertEquals("2", main.getIntent().getStringExtra("role"));
        // Accepting creates the doctor record for user 3, named as shown.
        assertEquals("赵新", Store.find("doctors", "user_id", 3).get("realname").getAsString());
    }

    @Test
    public void anAccountThatManagesNoClinicYetCreatesOneThroughTheAgreement() {
        logIn(false, "13800000003", "newuser123");
        accept(next(AgreementActivity.class));
        DoctorMainActivity main = next(DoctorMainActivity.class);
        assertEquals("1", main.getIntent().getStringExtra("role"));
        // For a manager, accepting creates a clinic named after the user.
        assertEquals("赵新的诊所", MyApplication.getInstance().clinicBean.getName());
    }

    @Test
    public void theTryItAccountsSignInWithoutSavingAnything() {
        // The manager signs in last, so the clinic bean holds the try-it clinic.
        for (boolean asDoctor : new boolean[] {true, false}) {
            click(openLogIn(asDoctor), R.id.tv_experience_login);
            DoctorMainActivity main = next(DoctorMainActivity.class);
            assertEquals(asDoctor ? "2" : "1", main.getIntent().getStringExtra("role"));
        }
        assertEquals("体验诊所", MyApplication.getInstance().clinicBean.getName());
        // None of the log-in fields are saved: the strings read empty, and the bytes and bean are
        // null.
        assertEquals("", SPUtil.getString(RuntimeEnvironment.getApplication(), "account"));
        assertEquals("", SPUtil.getString(RuntimeEnvironment.getApplication(), "loginType"));
        assertNull(SPUtil.getBytes(RuntimeEnvironment.getApplication(), "pwd"));
        assertNull(SPUtil.readObjectExt(RuntimeEnvironment.getApplication(), "loginBean"));
    }

    @Test
    public void logInChecksItsFieldsBeforeSendingAndReportsAWrongPassword() {
        LoginActivity login = openLogIn(true);
        // Each case lists the account, the password and the expected toast; a ten-digit account
        // fails the phone check, and "doc-123" fails the password rule.
        String[][] cases = {{"", DOCTOR_PASSWORD, "用户名不能为空"}, {"1380000000", DOCTOR_PASSWORD, "手机号不合法"},
                {DOCTOR, "", "密码不能为空"}, {DOCTOR, "doc-123", "密码不合法"}};
        for (String[] c : cases) {
            type(login, R.id.et_account, c[0]);
            type(login, R.id.et_password, c[1]);
            click(login, R.id.bt_login);
            settle();
            assertEquals(c[2], latestToast());
        }
        // No case reached the server, so no login bean was set.
        assertNull(MyApplication.getInstance().loginBean);
        // The account field still holds DOCTOR from the last case, so only the password is wrong.
        type(login, R.id.et_password, "wrong123");
        click(login, R.id.bt_login);
        waitFor("the failure message", () -> "帐号密码错误！".equals(latestToast()));
        // A rejected sign-in also leaves the login bean unset.
        assertNull(MyApplication.getInstance().loginBean);
    }
}
