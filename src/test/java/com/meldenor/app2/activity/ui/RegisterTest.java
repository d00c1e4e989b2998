/*
 * Drives the doctor sign-up flow end to end on Robolectric. The log-in screen opens the first
 * register step, and sendCode requests an SMS code and reads it back from the Store's sms_codes
 * table. The test tries a wrong code first, then walks the second step and the agreement screen
 * into the doctor main screen. Finally signIn logs in with the new password, and the name typed at
 * sign-up is checked on the application's doctorBean.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Store;

public class RegisterTest extends AppTestCase {
    /**
     * Phone number of the new account. It keys the Store lookup of the SMS code and is also the
     * user name for the later signIn.
     */
    private static final String PHONE = "13800000009";

    /** Asks for the SMS code and waits till the button counts down; answers the code the stand-in kept. */
    static String sendCode(Activity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.btn_send_code);
        // The countdown text appears only after the send request has finished, so the code row
        // exists by the time Store.find reads it.
        waitFor("the code to be sent", () -> text(screen, R.id.btn_send_code).endsWith("秒后重发"));
        return Store.find("sms_codes", "mobile", phone).get("code").getAsString();
    }

    @Test
    public void aDoctorRegistersBecomesADoctorAndCanLogInAgain() {
        click(LoginActivityTest.openLogIn(true), R.id.btn_register);
        RegisterFirstActivity first = next(RegisterFirstActivity.class);
        String code = sendCode(first, PHONE);
        // Picks a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(first, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(first, R.id.btn_next);
        waitFor("the wrong code message", () -> "验证码错误".equals(latestToast()));
        // the screen opened again (or turned) within the minute: the code sent still holds
        RegisterFirstActivity again = Robolectric.buildActivity(RegisterFirstActivity.class, first.getIntent()).setup().get();
        // The rebuilt screen starts with empty fields, so the phone is typed again before the code
        // kept from the first send.
        type(again, R.id.et_phone, PHONE);
        type(again, R.id.et_code, code);
        click(again, R.id.btn_next);

        RegisterSecondActivity second = next(RegisterSecondActivity.class);
        type(second, R.id.et_name, "钱医生");
        type(second, R.id.et_pwd, "newdoc123");
        click(second, R.id.btn_finish);
        AgreementActivity agreement = next(AgreementActivity.class);
        click(agreement, R.id.tv_service_agreement);
        Intent link = nextStartedIntent();
        assertEquals("http://app.clinic-service.example/help/doctor-agreement", link.getStringExtra("url"));
        LoginActivityTest.accept(agreement);
        // After the agreement is accepted, the doctor main screen must receive role "2" in its
        // intent.
        assertEquals("2", next(DoctorMainActivity.class).getIntent().getStringExtra("role"));

        signIn(true, PHONE, "newdoc123");
        assertEquals("钱医生", MyApplication.getInstance().doctorBean.getRealname());
    }
}
