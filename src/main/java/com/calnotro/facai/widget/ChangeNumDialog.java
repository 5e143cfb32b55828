/*
 * A dialog with a number field and confirm and cancel buttons. Confirm passes a number within
 * [min, max] to the listener; any other number keeps the dialog open and shows a toast. The soft
 * keyboard is shown on creation and hidden when either button closes the dialog.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.jsetime.android.R;

import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.ToastUtils;

public class ChangeNumDialog extends Dialog{

    public ChangeNumDialog(final Context context, final int min, final int max, final ChangeNumListener listener) {
        super(context, R.style.Dialog);
        View view = View.inflate(context, R.layout.dialog_changenum_layout, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText et_changenum = view.findViewById(R.id.et_changenum);
        KeyboardUtils.showSoftInput(et_changenum, context);
        view.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(et_changenum, context);
                ChangeNumDialog.this.dismiss();
            }
        });

        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric text leaves num at 0, which then faces the same min/max
                // checks; with min 0 it is accepted as 0.
                int num = 0;
                try {
                    num = Integer.parseInt(et_changenum.getText().toString());
                } catch (Exception e) {
                }
                // Both bounds are inclusive: with min 0 and max 5, 0 and 5 pass, while -1 and 6
                // are refused and the dialog stays open.
                if (num < min) {
                    ToastUtils.showShortToast("亲!数量不能小于" + min + "哦!");
                } else if (num > max) {
                    ToastUtils.showShortToast("亲!库存不足了!");
                } else {
                    KeyboardUtils.hideSoftInput(et_changenum, context);
                    // The dialog is dismissed before the callback, so the listener runs with the
                    // dialog already closed.
                    ChangeNumDialog.this.dismiss();
                    if (null != listener) {
                        listener.onNumInsert(num);
                    }
                }
            }
        });
    }

    /**
     * Callback that receives the accepted count.
     */
    public interface ChangeNumListener{

        void onNumInsert(int num);
    }
}
