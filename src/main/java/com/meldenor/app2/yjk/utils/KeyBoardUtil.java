/*
 * Hides the soft keyboard of one window through the system input method service.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具。
 */
public class KeyBoardUtil {

    /** 收起 token 所在窗口的软键盘 */
    public static void hideKeyBoard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null token or a missing service does nothing instead of throwing.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
