/*
 * Resets a doctor's password through the forgot-password screen reached from the doctor log-in
 * screen. It tries a wrong SMS code first, then the code that was sent, and then signs in with the
 * new password.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;

import org.junit.Test;

import stubs.backend.Store;

public class ForgetPasswordFirstActivityTest extends AppTestCase {

    @Test
    public void aForgottenPasswordIsSetAnewWithAnSmsCode() {
        click(LoginActivityTest.openLogIn(true), R.id.tv_forget_pwd);
        ForgetPasswordFirstActivity forget = next(ForgetPasswordFirstActivity.class);
        String code = RegisterTest.sendCode(forget, DOCTOR);
        type(forget, R.id.et_pwd, "newpass1");
        // Choosing whichever of the two fixed codes differs from the one sent guarantees a wrong
        // code.
        type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.btn_finish);
        waitFor("the wrong code message", () -> "验证码错误".equals(latestToast()));
        type(forget, R.id.et_code, code);
        click(forget, R.id.btn_finish);
        waitFor("the screen to close", forget::isFinishing);
        assertEquals("密码重设成功，请用新密码登录", latestToast());

        signIn(true, DOCTOR, "newpass1");
        assertEquals("张医生", MyApplication.getInstance().doctorBean.getRealname());
        // The backend keeps the password as typed, so it is compared directly.
        assertEquals("newpass1", Store.find("users", "username", DOCTOR).get("password").getAsString());
    }
}
