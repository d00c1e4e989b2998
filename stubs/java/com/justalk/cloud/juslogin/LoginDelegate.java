package com.justalk.cloud.juslogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the JusTalk login SDK. The JusTalk call engine is not part of this build, so init answers 0 (not
 * started) and every login fails: the callback's mtcLoginDidFail comes on the main thread.
 */
public class LoginDelegate {

    public interface Callback {
        void mtcLoginOk();

        void mtcLoginDidFail();

        void mtcLogoutOk();

        void mtcLogouted();

        void mtcAuthRequire(String id, String nonce);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Callback callback;
    private static final Runnable LOGIN_FAILED = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.mtcLoginDidFail();
            }
        }
    };

    /** 1 when the call engine started; 0 here, as it is not installed. */
    public static int init(Context context, String appKey) {
        return 0;
    }

    public static Callback getCallback() {
        return callback;
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static void login(String account, String password, String server) {
        MAIN.removeCallbacks(LOGIN_FAILED);
        MAIN.post(LOGIN_FAILED);
    }

    /** Ends the session; here that only drops a login still under way. */
    public static void logout() {
        MAIN.removeCallbacks(LOGIN_FAILED);
    }
}
