package com.dorlebex.msdx.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * SMS code countdown. With one view, the "get code" label itself shows the seconds left and is
 * disabled until the end. With a second view, the label is hidden while that view shows the
 * seconds. Both come back at the end.
 */
public class CountDownTimerUtils extends CountDownTimer {

    /**
     * Captured in the constructor so onFinish can restore it after onTick has replaced it with
     * seconds.
     */
    private final TextView mGetCodeView;
    private final TextView mTimeView;
    private final CharSequence mGetCodeText;

    public CountDownTimerUtils(TextView getCodeView, long millisInFuture, long countDownInterval) {
        this(getCodeView, null, millisInFuture, countDownInterval);
    }

    public CountDownTimerUtils(TextView getCodeView, TextView timeView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mGetCodeView = getCodeView;
        this.mTimeView = timeView;
        this.mGetCodeText = getCodeView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds, rounded down: 59999 ms left shows "59s".
        String seconds = (millisUntilFinished / 1000) + "s";
        // Disabled on every tick, so taps are ignored for the whole countdown until onFinish
        // enables it again.
        mGetCodeView.setEnabled(false);
        if (mTimeView == null) {
            mGetCodeView.setText(seconds);
        } else {
            mGetCodeView.setVisibility(View.GONE);
            mTimeView.setVisibility(View.VISIBLE);
            mTimeView.setText(seconds);
        }
    }

    @Override
    public void onFinish() {
        mGetCodeView.setEnabled(true);
        if (mTimeView == null) {
            mGetCodeView.setText(mGetCodeText);
        } else {
            mTimeView.setVisibility(View.GONE);
            mGetCodeView.setVisibility(View.VISIBLE);
        }
    }
}
