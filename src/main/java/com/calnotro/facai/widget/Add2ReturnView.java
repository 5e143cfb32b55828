/*
 * A bottom popup for requesting a return of one ordered item, with a quantity stepper, a reason
 * picker, a free-text description, and cancel and confirm buttons. Every input writes straight
 * into one shared AddReturnParams object, which the confirm button checks and then posts. The
 * blocking wait dialog is shown before the post and hidden in onFinished. On a correct response
 * the popup closes, and the return list is reloaded when the host is an OrderDetailActivity. The
 * context passed in must be a BaseActivity, because confirm casts it.
 */
package com.calnotro.facai.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.OrderDetailActivity;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddReturnParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.x;

public class Add2ReturnView {

    private View popview;
    private PopupWindow popwindow;
    /**
     * Reason labels from a resource array; a choice at index i is stored as reason code i + 1.
     */
    public String[] reason_array;
    /**
     * Request body shared by all listeners; it holds the quantity, the reason and the remarks as
     * the user edits them.
     */
    private AddReturnParams params;


    /**
     * All views are wired here, so the popup is ready once the constructor returns and only needs
     * show().
     */
    public Add2ReturnView(Context context, String idOrder, OrderSkuItem item) {
        params = new AddReturnParams(item);
        params.idOrder = idOrder;
        reason_array = context.getResources().getStringArray(R.array.array_return);
        popview = View.inflate(context, R.layout.pop_add_return, null);
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.PopupAnimation);

        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        TextView tv_return_max = popview.findViewById(R.id.tv_return_max);
        // The upper limit shown to the user is the ordered quantity of the item.
        tv_return_max.setText("您最多可提交数量为" + item.Qty + "个");
        TextView tv_return_num = (TextView) popview.findViewById(R.id.tv_return_num);
        Button bt_return_cut = (Button) popview.findViewById(R.id.bt_return_cut);
        Button bt_return_add = (Button) popview.findViewById(R.id.bt_return_add);
        // Starts at 1 when at least one item can be returned, otherwise 0.
        params.returnAmount = item.Qty >= 1 ? 1 : 0;
        tv_return_num.setText(String.valueOf(params.returnAmount));
        // The minus button stays disabled at 1 and the plus button at the item quantity, so the
        // stepper keeps the amount between 1 and Qty; when Qty is 0 both buttons are disabled at
        // 0. For example, with Qty 3 the amount starts at 1 with only plus enabled, and after two
        // taps on plus it reaches 3 and plus is disabled.
        bt_return_cut.setEnabled(params.returnAmount > 1);
        bt_return_add.setEnabled(params.returnAmount < item.Qty);

        bt_return_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bounds check is needed here, because the button is disabled once the amount
                // reaches 1.
                params.returnAmount--;
                tv_return_num.setText(String.valueOf(params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.Qty);
            }
        });
        bt_return_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the plus button being disabled once the amount equals Qty.
                params.returnAmount++;
                tv_return_num.setText(String.valueOf(params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.Qty);
            }
        });

        TextView reson = (TextView) popview.findViewById(R.id.sp_return_reason);
        reson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked index is returnReason - 1, so while no reason has been chosen (code
                // 0) it is -1 and no item is preselected.
                new AlertDialog.Builder(context).setTitle("请选择退货原因")//提示框标题
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setSingleChoiceItems(reason_array, params.returnReason - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                reson.setText(reason_array[which]);
                                // The chosen reason is saved as soon as it is tapped; the positive
                                // button only closes the dialog.
                                params.returnReason = which + 1;
                            }
                        }).create().show();
            }
        });

        popview.findViewById(R.id.bt_return_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });


        EditText et_return_reason = (EditText) popview.findViewById(R.id.et_return_reason);
        popview.findViewById(R.id.bt_return_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is removed before the empty check, so a description made only of
                // spaces, tabs or newlines is rejected.
                params.remarks = FormatUtils.removeWhitespace(et_return_reason.getText().toString());// 退货描述
                // A code below 1 means no reason was ever picked from the dialog.
                if (params.returnReason < 1) {
                    ToastUtils.showShortToast("请选择退货原因");
                    return;
                }
                if (TextUtils.isEmpty(params.remarks)) {
                    ToastUtils.showShortToast("请填写退货描述");
                    return;
                }
                ((BaseActivity) context).showWait();
                // EmptyCallback is created with true; the wait dialog is hidden in onFinished
                // whatever the result.
                x.http().post(params, new EmptyCallback(true) {
                    @Override
                    public void onFinished() {
                        ((BaseActivity) context).hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Any response that does not report isCorrect() leaves the popup open with
                        // its inputs kept.
                        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                        if (resp.isCorrect()) {
                            hide();
                            if (context instanceof OrderDetailActivity) {
                                ((OrderDetailActivity) context).loadReturnCar();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Both hide and show check isShowing, so repeated calls have no effect.
     */
    public void hide() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    public void show() {
        if (!popwindow.isShowing()) {
            // The popup is anchored to its own content view with bottom gravity and no offset.
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }


}
