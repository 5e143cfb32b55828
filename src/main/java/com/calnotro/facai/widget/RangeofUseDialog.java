/*
 * A Builder collects the title and range strings. create inflates the layout into a new dialog
 * themed with R.style.Dialog, fills both texts with fallbacks for empty values, wires the close
 * button and narrows the window. The caller shows the returned dialog itself.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jsetime.android.R;

/**
 * Shows where a coupon can be used: the coupon description as the title and its usage range
 * below, closed with one button.
 */
public class RangeofUseDialog extends Dialog {

    public RangeofUseDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        /**
         * Used both to inflate the layout and to read the screen width in create.
         */
        private Context context;
        private String title;
        private String range;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRange(String range) {
            this.range = range;
            return this;
        }

        /**
         * Each call builds a new dialog from the values set so far; setters called after create do
         * not reach it.
         */
        public RangeofUseDialog create() {
            final RangeofUseDialog dialog = new RangeofUseDialog(context);
            View layout = View.inflate(context, R.layout.dialog_rangeofuse, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            TextView tvRange = layout.findViewById(R.id.tv_range);
            // A null or empty title falls back to 使用范围.
            tvTitle.setText(TextUtils.isEmpty(title) ? "使用范围" : title);
            // An empty range from the server means the coupon has no restriction.
            tvRange.setText(TextUtils.isEmpty(range) ? "无限制" : range);
            layout.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Four fifths of the screen width: 1080 px gives 864 px. The height is left as the
                // window attributes already have it.
                lp.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
