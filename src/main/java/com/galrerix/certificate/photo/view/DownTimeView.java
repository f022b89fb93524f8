/*
 * Runs a CountDownTimer and rewrites the text on every tick. setDownTime stores the length and
 * shows it at once. startDownTimer counts down from that stored value and replaces any timer
 * already running. cancelDownTimer stops the count without calling the listener.
 */
package com.galrerix.certificate.photo.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as mm:ss.S, counting down from setDownTime; the listener is called at zero.
 */
public class DownTimeView extends TextView {

    public interface DownTimerListener {
        void onFinish();
    }

    private long downTime;
    private DownTimerListener listener;
    private CountDownTimer timer;

    public DownTimeView(Context context) {
        this(context, null);
    }

    public DownTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDownTime(long millis) {
        this.downTime = millis;
        showTime(millis);
    }

    public void setDownTimerListener(DownTimerListener listener) {
        this.listener = listener;
    }

    public void startDownTimer() {
        // Cancelling first means only one timer ever updates the text.
        cancelDownTimer();
        // Ticks every 100 ms to match the tenths digit. A restart always begins from downTime, not
        // from where a cancelled run stopped.
        timer = new CountDownTimer(downTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Clearing the field here means a later cancelDownTimer finds nothing to cancel.
                timer = null;
                // The last tick can leave a nonzero remainder on screen, so the end is drawn
                // explicitly as 00:00.0.
                showTime(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    public void cancelDownTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showTime(long millis) {
        // Example: 125,430 ms gives 2 minutes, 125 % 60 = 5 seconds and 1254 % 10 = 4 tenths,
        // shown as 02:05.4. Minutes never wrap, so 100 minutes shows as 100.
        long minutes = millis / 60000;
        long seconds = millis / 1000 % 60;
        long tenths = millis / 100 % 10;
        setText(String.format(Locale.getDefault(), "%02d:%02d.%d", minutes, seconds, tenths));
    }
}
