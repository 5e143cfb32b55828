/*
 * Pull-to-refresh layout that declines to intercept a gesture whose horizontal travel since
 * touch-down is at least its vertical travel, so sideways-scrolling children keep it; all other
 * events go to the parent class's interception logic.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

/**
 * 不拦截横向移动不小于纵向移动的触摸事件
 */
public class FixedPtrClassicFrameLayout extends PtrClassicFrameLayout {

    /**
     * Touch-down position, truncated to whole pixels and reused by later events of the same
     * gesture.
     */
    private int x;
    private int y;

    public FixedPtrClassicFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) ev.getX();
                y = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                int xMov = (int) ev.getX() - x;
                int yMov = (int) ev.getY() - y;
                // Example: dx 30 and dy 10 are not intercepted, while dx 5 and dy 40 go on to
                // super. A tap with no motion gives 0 ≥ 0 and is also not intercepted.
                if (Math.abs(xMov) >= Math.abs(yMov)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public FixedPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedPtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
