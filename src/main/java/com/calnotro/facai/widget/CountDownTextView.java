package com.calnotro.facai.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view counting seconds down to 0 once a second: setSec gives the seconds left, start runs
 * it. The text shows the time left (formatTime); the listener hears every tick and the end.
 */
public class CountDownTextView extends AppCompatTextView {

    public interface CountDownListener {
        void onCount(int sec);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int sec;
    private CountDownListener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            sec--;
            if (sec <= 0) {
                sec = 0;
                running = false;
                setText(formatTime(0));
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            setText(formatTime(sec));
            if (listener != null) {
                listener.onCount(sec);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Seconds left; shown at once. A countdown already running goes on from the new value.
     */
    public void setSec(int sec) {
        this.sec = Math.max(0, sec);
        setText(formatTime(this.sec));
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts ticking; calling it again (a reused list row, a reloaded page) restarts the single
     * timer instead of adding a second one. With 0 seconds left it does not run.
     */
    public void start() {
        handler.removeCallbacks(tick);
        // With nothing left there is no countdown and no onFinish: a caller that reloads on
        // finish would otherwise reload again and again while the server still sends 0.
        running = sec > 0;
        if (!running) {
            return;
        }
        handler.postDelayed(tick, 1000);
    }

    /**
     * Stops ticking, with no onFinish; the text stays as it is.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A countdown stopped by a detach goes on when the view comes back.
        if (running) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    /**
     * "HH:MM:SS", with the days in front when there are any, e.g. 90061 gives "1天 01:01:01".
     */
    protected CharSequence formatTime(int sec) {
        int day = sec / 86400;
        int hour = sec % 86400 / 3600;
        int minute = sec % 3600 / 60;
        int second = sec % 60;
        String hms = String.format("%02d:%02d:%02d", hour, minute, second);
        return day > 0 ? day + "天 " + hms : hms;
    }
}
