/*
 * The dialog is built only through newInstance, which creates it, starts the request and returns
 * it at once, before any data has arrived. When the answer is correct and carries data, bind fills
 * the views and the dialog shows itself. Otherwise it stays hidden, and the returned instance
 * keeps the empty layout. bind writes through setText, which hides every line whose text is empty,
 * so the dialog shrinks to what the coupon has.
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

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TicketUseItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.TicketDetailParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;

import org.xutils.x;

/**
 * Detail of one coupon (amount, kind, validity, conditions, where it can be used), fetched by the
 * coupon's SysNo and shown once the answer is there.
 */
public class TicketDetailDialog extends Dialog {

    /**
     * Inflated once in the constructor; bind and setText look their views up in it.
     */
    private final View layout;

    private TicketDetailDialog(Context context) {
        super(context, R.style.Dialog);
        layout = View.inflate(context, R.layout.dialog_ticketdetail, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Four fifths of the screen width, e.g. 864 px on a 1080 px screen.
            lp.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            window.setAttributes(lp);
        }
    }

    /**
     * Requests the coupon and shows its detail; nothing is shown when the request fails. The wait
     * indicator is used when ctx is a BaseActivity.
     */
    public static TicketDetailDialog newInstance(final Context ctx, int sysNo) {
        final TicketDetailDialog dialog = new TicketDetailDialog(ctx);
        // Only a BaseActivity has the wait indicator; other contexts simply get none.
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).showWait();
        }
        x.http().get(new TicketDetailParams(sysNo), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<TicketUseItem> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<TicketUseItem>>() {
                }.getType());
                if (resp.isCorrect() && resp.data != null) {
                    dialog.bind(resp.data);
                    // Showing a dialog for an activity that is finishing fails with a window
                    // error, so the dialog is skipped then. A non-activity context always shows
                    // it.
                    if (!(ctx instanceof android.app.Activity) || !((android.app.Activity) ctx).isFinishing()) {
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFinished() {
                // Runs after the request ends, on success or failure, so the indicator is always
                // hidden again.
                if (ctx instanceof BaseActivity) {
                    ((BaseActivity) ctx).hideWait();
                }
            }
        });
        return dialog;
    }

    private void bind(TicketUseItem item) {
        double price = 0;
        try {
            // "12.5" gives 12.5, while null throws NullPointerException and "abc" throws
            // NumberFormatException; both are caught.
            price = Double.parseDouble(item.Price);
        } catch (Exception e) {
            // A missing or non-numeric price shows as 0.
        }
        setText(R.id.tv_price, FormatUtils.formatYuan(price));
        // A null CouponType passes null, which hides the line.
        setText(R.id.tv_type, item.CouponType == null ? null : item.CouponType.Value);
        setText(R.id.tv_info, item.CouponInfo);
        // The prefix is added only when there is a time frame; otherwise the line is hidden
        // instead of showing a bare label.
        setText(R.id.tv_time, TextUtils.isEmpty(item.TimeFrame) ? null : "有效期：" + item.TimeFrame);
        // This text is never empty, so the range line is always visible.
        setText(R.id.tv_range, "使用范围：" + (TextUtils.isEmpty(item.RangeOfUse2) ? "无限制" : item.RangeOfUse2));
    }

    private void setText(int id, String text) {
        TextView tv = layout.findViewById(id);
        // null counts as empty as well, so a missing value hides its line.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tv.setText(text);
    }
}
