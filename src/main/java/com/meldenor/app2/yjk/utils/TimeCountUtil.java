/*
 * Counts down on an FButton after start() is called. Each tick greys the button, blocks clicks and
 * shows the whole seconds left. On finish it restores the colour, offers to fetch the code again
 * and accepts clicks.
 */
package com.meldenor.app2.yjk.utils;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.meldenor.app2.widget.fbutton.FButton;

public class TimeCountUtil extends CountDownTimer {
    private FButton button;

    public TimeCountUtil(long millisInFuture, long coutDownInterval, FButton button) {
        super(millisInFuture, coutDownInterval);
        this.button = button;
    }

    public void onFinish() {
        this.button.setButtonColor(Color.parseColor("#FF9934"));
        this.button.setText("重新获取验证码");
        this.button.setClickable(true);
    }

    /**
     * Integer division drops the fraction, so 59,400 ms left shows as 59.
     */
    public void onTick(long millisUntilFinished) {
        this.button.setButtonColor(Color.parseColor("#B5B5B5"));
        this.button.setClickable(false);
        this.button.setText((millisUntilFinished / 1000) + "秒后重发");
    }
}
