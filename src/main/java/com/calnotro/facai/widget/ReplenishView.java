/*
 * Presents a popup where the user picks a replenishment quantity for each SKU, then posts the
 * nonzero quantities. On a correct reply it replaces itself with the finish popup. The constructor
 * inflates the layout and lets xUtils fill the annotated views and bind the cancel and confirm
 * handlers. It then adds one row per SKU. Each row's buttons write straight into the DetailSku
 * objects of the passed list, so confirm reads the quantities back from those same objects and the
 * caller sees the changes.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReplenishParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReplenishView {

    @ViewInject(R.id.tv_bh_tip)
    private TextView tv_bh_tip;
    @ViewInject(R.id.ll_replenish)
    private LinearLayout ll_replenish;

    private Context ctx;
    private PopupWindow popwindow;
    private View popview;
    /**
     * Shared with the caller; row buttons change ReplenishmentQuantity on these objects.
     */
    private ArrayList<DetailSku> skuList;

    public ReplenishView(Context ctx, ArrayList<DetailSku> skuList, String weightName) {
        this.ctx = ctx;
        this.skuList = skuList;
        popview = View.inflate(ctx, R.layout.pop_replenish, null);
        // Must run before tv_bh_tip and ll_replenish are used below, because injection is what
        // assigns them.
        x.view().inject(this, popview);

        popwindow = new PopupWindow(popview, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popwindow.setAnimationStyle(R.style.PopupAnimation);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        String s = tv_bh_tip.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        // Colors three characters starting at the first "30" in the tip text that comes from the
        // layout.
        SpanUtils2.setForegroundColor(ssb, Color.parseColor("#fe902e"), s.indexOf("30"), s.indexOf("30") + 3);
        tv_bh_tip.setText(ssb);
        for (int i = 0; i < skuList.size(); i++) {
            DetailSku sku = skuList.get(i);
            View view = View.inflate(ctx, R.layout.item_replenish, null);
            SkuViewHolder holder = new SkuViewHolder();
            x.view().inject(holder, view);
            // weightName is shown as the unit after the stock figure.
            holder.tv_size.setText("规格:" + sku.SizeName + "\n库存:" + sku.Stock + weightName);
            holder.tv_num.setText(sku.ReplenishmentQuantity + "");
            holder.bt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = sku.ReplenishmentQuantity;
                    // A nonzero quantity is kept above stock. With stock 5, the first tap from 0
                    // jumps to 6, and later taps give 7, 8 and so on.
                    if (i <= sku.Stock) {
                        sku.ReplenishmentQuantity = sku.Stock + 1;
                    } else {
                        sku.ReplenishmentQuantity = ++i;
                    }
                    holder.tv_num.setText(sku.ReplenishmentQuantity + "");
                }
            });
            holder.bt_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = sku.ReplenishmentQuantity;
                    // Mirrors add. With stock 5, a quantity of 8 goes to 7 and then 6, and the
                    // next tap from 6 drops straight to 0 rather than to a value at or below
                    // stock.
                    if (i > sku.Stock + 1) {
                        sku.ReplenishmentQuantity = --i;
                        holder.tv_num.setText(sku.ReplenishmentQuantity + "");
                    } else {
                        sku.ReplenishmentQuantity = 0;
                        holder.tv_num.setText(sku.ReplenishmentQuantity + "");
                    }
                }
            });
            // Inserting at i + 1 places the rows after the container's first child, in list order.
            ll_replenish.addView(view, i + 1);
        }
    }

    @Event({R.id.bt_cancel})
    private void cancel(View v) {
        hide();
    }

    @Event({R.id.bt_confirm})
    private void confirm(View v) {
        ArrayList<ReplenishParams.ReplenishItem> rs = new ArrayList<>();
        for (DetailSku sku : skuList) {
            // Only SKUs with a positive quantity are sent; when none qualify, a toast is shown and
            // no request is made.
            if (sku.ReplenishmentQuantity > 0) {
                rs.add(new ReplenishParams.ReplenishItem(sku.SkuId, sku.ReplenishmentQuantity));
            }
        }
        if(rs.size()==0){
            ToastUtils.showShortToast("您未选择商品");
            return;
        }
        ReplenishParams params=new ReplenishParams(rs);
        ((BaseActivity)ctx).showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {

                CommonResp resp=GsonUtils.fromJson(result,CommonResp.class);
                // Only a correct response closes this popup and opens ReplenishFinishView;
                // otherwise the popup stays open with the quantities kept.
                if(resp.isCorrect()){
                    hide();
                    new ReplenishFinishView(ctx).show();
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity)ctx).hideWait();
            }
        });
    }

    public void hide() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Holds one row's views, filled by xUtils injection from item_replenish.
     */
    private static class SkuViewHolder {
        @ViewInject(R.id.tv_size)
        private TextView tv_size;
        @ViewInject(R.id.tv_num)
        private TextView tv_num;
        @ViewInject(R.id.bt_add)
        private Button bt_add;
        @ViewInject(R.id.bt_reduce)
        private Button bt_reduce;
    }
}
