/*
 * Shows a countdown in seconds in one TextView while hiding the resend TextView, then swaps them
 * back when the timer ends.
 */
package com.lorlaren.decoration.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class CustomCountDownTimer extends CountDownTimer {
    private final TextView btnRegainCode;
    private final TextView textCountDown;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval,
                                TextView btnRegainCode, TextView textCountDown) {
        // The visibility swap below happens at construction, not at start(), so a timer that is
        // built but never started leaves the button hidden.
        super(millisInFuture, countDownInterval);
        this.btnRegainCode = btnRegainCode;
        this.textCountDown = textCountDown;
        this.btnRegainCode.setVisibility(View.INVISIBLE);
        this.textCountDown.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: with 59999 ms left the text shows "59s".
        textCountDown.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textCountDown.setVisibility(View.INVISIBLE);
        btnRegainCode.setVisibility(View.VISIBLE);
    }

}
