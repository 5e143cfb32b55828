/*
 * Shows a full-screen popup confirming that a replenishment went through, built once in the
 * constructor and closed by its close icon or by hide. show and hide only toggle the window, so
 * one instance can be shown again.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.jsetime.android.R;

import org.xutils.x;

public class ReplenishFinishView {
    private Context ctx;
    private PopupWindow popwindow;
    private View popview;

    public ReplenishFinishView(Context ctx) {
        this.ctx = ctx;
        popview = View.inflate(ctx, R.layout.pop_replenishfinish, null);
        x.view().inject(this, popview);

        popwindow = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popwindow.setAnimationStyle(R.style.PopupAnimation);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        // A focusable popup takes key events, so the back key can dismiss it.
        popwindow.setFocusable(true);

        popview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    public void hide() {
        // Checking isShowing makes repeated hide calls harmless; show does the same so the window
        // is never added twice.
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }
}
