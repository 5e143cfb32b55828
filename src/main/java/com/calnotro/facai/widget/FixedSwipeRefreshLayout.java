/*
 * SwipeRefreshLayout that lets children keep gestures moving at least as far sideways as
 * vertically, measured from the last ACTION_DOWN; steeper vertical gestures use the normal refresh
 * interception.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 不拦截横向移动不小于纵向移动的触摸事件
 */
public class FixedSwipeRefreshLayout extends SwipeRefreshLayout {

    private int x;
    private int y;

    public FixedSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored on every down, so each gesture measures from its own start; events that
                // arrive before any down measure from 0,0.
                x = (int) ev.getX();
                y = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                int xMov = (int) ev.getX() - x;
                int yMov = (int) ev.getY() - y;
                // Ties count as horizontal, so equal or zero travel is never intercepted here.
                if (Math.abs(xMov) >= Math.abs(yMov)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public FixedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
