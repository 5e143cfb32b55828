/*
 * Builder collects the title, message, button texts, listeners and colors. create then inflates
 * layoutRes, fills or hides each part, wires the buttons through bindButton and sizes the window
 * to four fifths of the screen width. The layout must contain the ids title, message,
 * positiveButton, negativeButton and v_btn_divider, because every findViewById result is used
 * without a null check. A button's listener receives the dialog and the BUTTON_POSITIVE or
 * BUTTON_NEGATIVE constant.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jsetime.android.R;

/**
 * Two-button confirm dialog built through {@link Builder}. The positive button sits on the left
 * and the negative one on the right; a button whose text was never set is hidden, so a dialog
 * with one button shows it across the whole width.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Same R.style.Dialog theme that Builder.create passes explicitly.
        super(context, R.style.Dialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * context, layoutRes, cancelOutside and messageGravity are protected, so a Builder
         * subclass can change the layout or the outside-tap behaviour before create.
         */
        protected Context context;
        protected int layoutRes = R.layout.dialog_normal_layout;
        protected boolean cancelOutside = true;
        private CharSequence title;
        private CharSequence message;
        protected int messageGravity = Gravity.CENTER;
        /**
         * A null text hides that button.
         */
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        // A color of 0 keeps the layout's text color, a resource of 0 keeps its background.
        private int positiveColor;
        private int positiveBg;
        private int negativeColor;
        private int negativeBg;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * gravity is a {@link Gravity} value for the message text, e.g. Gravity.LEFT (3).
         */
        public Builder setMessage(CharSequence message, int gravity) {
            this.message = message;
            this.messageGravity = gravity;
            return this;
        }

        /**
         * textColor is a color value, not a resource id, since it goes to setTextColor;
         * backgroundRes is a drawable resource id. setNegative takes the same kinds of value.
         */
        public Builder setPositive(int textColor, int backgroundRes) {
            this.positiveColor = textColor;
            this.positiveBg = backgroundRes;
            return this;
        }

        public Builder setNegative(int textColor, int backgroundRes) {
            this.negativeColor = textColor;
            this.negativeBg = backgroundRes;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds a new dialog from the current settings each time, so one Builder can be kept and
         * shown again with another message.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = View.inflate(context, layoutRes, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(cancelOutside);

            TextView titleView = layout.findViewById(R.id.title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            TextView messageView = layout.findViewById(R.id.message);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
                messageView.setGravity(messageGravity);
                // Lets clickable spans in the message (agreement links, phone numbers) react.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            TextView positiveView = layout.findViewById(R.id.positiveButton);
            TextView negativeView = layout.findViewById(R.id.negativeButton);
            bindButton(dialog, positiveView, positiveText, positiveListener, positiveColor, positiveBg,
                    DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeView, negativeText, negativeListener, negativeColor, negativeBg,
                    DialogInterface.BUTTON_NEGATIVE);
            // The divider between the buttons shows only when both texts are non-null, the same
            // test bindButton uses to hide a button.
            boolean both = positiveText != null && negativeText != null;
            layout.findViewById(R.id.v_btn_divider).setVisibility(both ? View.VISIBLE : View.GONE);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // For example, a 1080 px wide screen gives an 864 px wide dialog.
                lp.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
                window.setAttributes(lp);
            }
            // The dialog is returned unshown; the caller calls show().
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, int color, int bg,
                                final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            if (color != 0) {
                button.setTextColor(color);
            }
            if (bg != 0) {
                button.setBackgroundResource(bg);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the button just closes the dialog.
                    if (listener != null) {
                        // With a listener, the dialog stays open unless the listener dismisses it.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
