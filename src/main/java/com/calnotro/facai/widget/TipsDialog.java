/*
 * Reuses CustomDialog unchanged; only its Builder presets the inherited layoutRes, messageGravity
 * and cancelOutside fields in its constructor.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.view.Gravity;

import cn.jsetime.android.R;

/**
 * Notice dialog for longer texts with links (return policy, free-shipping conditions): the message
 * is left-aligned and scrolls, and a tap outside does not close it, so one of the buttons has to
 * be chosen.
 */
public class TipsDialog extends CustomDialog {

    public TipsDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
            layoutRes = R.layout.dialog_tips;
            messageGravity = Gravity.LEFT;
            cancelOutside = false;
        }
    }
}
