/*
 * Checks NetworkTask's password log-in against the Store backend. login sends the request with a
 * ResponseBack whose three callbacks each append one entry to answers, and it returns only after
 * waitFor sees that list non-empty. A test then reads entry 0: a LoginBean means onSuccess ran,
 * "fail <code>" means onFail, and "request failed" means onRequestFail.
 */
package com.meldenor.app2.http.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.json.bean.base.LoginBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NetworkTaskTest extends AppTestCase {

    /**
     * Shared by the callbacks and the test methods. JUnit builds a fresh instance for each test,
     * so index 0 is always that test's own log-in answer.
     */
    private final List<Object> answers = new ArrayList<>();

    private void login(String account, String password) {
        NetworkTask.getInstance().login(2, account, "password", password,
                new ResponseBack<LoginBean>(new TypeToken<LoginBean>() {}.getType()) {
                    @Override
                    public void onSuccess(LoginBean user) {
                        answers.add(user);
                    }

                    @Override
                    public void onFail(String code, String errorMessage) {
                        answers.add("fail " + code);
                    }

                    @Override
                    public void onRequestFail() {
                        answers.add("request failed");
                    }
                });
        waitFor("the log-in answer", () -> !answers.isEmpty());
    }

    @Test
    public void loginWithThePasswordGivesAToken() {
        login("13800000001", "doctor123");
        // If the log-in had failed, entry 0 would be a String and this cast would throw.
        LoginBean bean = (LoginBean) answers.get(0);
        assertNotNull(bean.getAccess_token());
        assertTrue(bean.getExpires_in() > 0);
    }

    @Test
    public void wrongPasswordEndsInOnFail() {
        login("13800000001", "wrong-password");
        // onFail prefixes the code, so a 400 answer is stored as "fail 400".
        assertEquals("fail 400", answers.get(0));
    }
}
