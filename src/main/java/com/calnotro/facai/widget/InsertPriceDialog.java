/*
 * Builds a dialog that asks for a number and only accepts it inside the range from min to max,
 * inclusive. Confirming parses the text. An out-of-range value shows a toast and keeps the dialog
 * open; an accepted value hides the keyboard, dismisses the dialog, and then passes the number to
 * the listener. Cancelling hides the keyboard and dismisses without calling the listener.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.ToastUtils;

public class InsertPriceDialog extends Dialog {

    public InsertPriceDialog(Context context) {
        super(context);
    }

    public InsertPriceDialog(final Context context, String msg, final double min, final double max, final ChangePriceListener listener) {
        super(context, R.style.Dialog);
        View view = View.inflate(context, R.layout.dialog_changeprice_layout, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 初始化界面控件
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);

        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(msg)) {
            tvMessage.setText(msg);
        }
        final EditText et_changenum = (EditText) view.findViewById(R.id.et_changenum);
        KeyboardUtils.showSoftInput(et_changenum, context);

        view.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(et_changenum, context);
                dismiss();
            }
        });

        //设置确定按钮被点击后，向外界提供监听
        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric input stays at 0.00, so it is accepted only when min is at
                // most 0 and max is at least 0. With min 1, for example, the toast reads
                // "不能少于1.0".
                double wxprice =0.00;
                try {
                    wxprice = Double.parseDouble(et_changenum.getText().toString());
                } catch (Exception ex) {}
                if (wxprice < min) {
                    ToastUtils.showShortToast("不能少于" + min);
                } else if (wxprice > max) {
                    ToastUtils.showShortToast("不能大于" + max);
                } else {
                    KeyboardUtils.hideSoftInput(et_changenum, context);
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closed.
                    dismiss();
                    if (listener != null) {
                        listener.onPriceInsert(wxprice);
                    }
                }
            }
        });
    }

    public interface ChangePriceListener {
        public void onPriceInsert(double price);
    }



}
