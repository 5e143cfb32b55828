/*
 * Reuses CountDownTextView's ticking and listener as they are, and only changes how the seconds
 * left are written out.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Countdown to the end of an event price, shown as "剩余1天02时03分04秒"; days are left out when
 * less than one is left.
 */
public class EventCountDownTextView extends CountDownTextView {

    public EventCountDownTextView(Context context) {
        super(context);
    }

    public EventCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventCountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected CharSequence formatTime(int sec) {
        int day = sec / 86400;
        int hour = sec % 86400 / 3600;
        int minute = sec % 3600 / 60;
        int second = sec % 60;
        // Under a day the days part is dropped, so 3725 s reads "剩余01时02分05秒".
        StringBuilder sb = new StringBuilder("剩余");
        if (day > 0) {
            sb.append(day).append("天");
        }
        sb.append(String.format("%02d时%02d分%02d秒", hour, minute, second));
        return sb.toString();
    }
}
