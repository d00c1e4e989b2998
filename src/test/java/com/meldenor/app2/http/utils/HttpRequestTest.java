/*
 * Checks that a request made after the access token has expired gets a new token first. Expiry is
 * set to one second, the test sleeps past it, then calls judgeUser and records whichever callback
 * answers.
 */
package com.meldenor.app2.http.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.json.bean.JudgeBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.SPUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Auth;

public class HttpRequestTest extends AppTestCase {

    @Test
    public void aRequestAfterTheTokenExpiredRenewsItFirst() throws Exception {
        Auth.expiresIn = 1;
        signInAsDoctor();
        String expired = MyApplication.getInstance().getAccessToken();
        // 1100 ms is just past the one-second expiry set above, so the held token is stale when
        // the call starts.
        Thread.sleep(1100);
        List<Object> answers = new ArrayList<>();
        NetworkTask.getInstance().judgeUser(new ResponseCallback<JudgeBean>(new TypeToken<JudgeBean>() {}.getType()) {
            @Override
            public void onSuccess(JudgeBean bean) {
                answers.add(bean.getRealname());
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
        waitFor("the answer", () -> !answers.isEmpty());
        assertEquals("张医生", answers.get(0));
        String renewed = MyApplication.getInstance().getAccessToken();
        assertNotEquals(expired, renewed);
        // The renewed token must also be the one SPUtil saved under loginBean, not only the one
        // held by the application.
        assertEquals(renewed, ((LoginBean) SPUtil.readObjectExt(MyApplication.getInstance(), "loginBean")).getAccess_token());
    }
}
