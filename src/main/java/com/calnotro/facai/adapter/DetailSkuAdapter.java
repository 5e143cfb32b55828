/*
 * Binds size rows in the add-to-cart list, each showing size, price, stock, a multiple-purchase
 * note and box specs. The user changes the quantity held in sku.qty with plus and minus buttons
 * or, for single-step sizes, a number dialog. Each of these three paths writes sku.qty directly
 * and then enables plus only below getAvailable() and minus only above zero, so the buttons follow
 * the last change. The datas list and context come from BuyView.BaseBuyAdapter.
 */
package com.calnotro.facai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BuyView;
import com.calnotro.facai.widget.ChangeNumDialog;

import java.util.ArrayList;

public class DetailSkuAdapter extends BuyView.BaseBuyAdapter {

    public DetailSkuAdapter(Context context, ArrayList<DetailSku> skus, String emptyMsg) {
        super(context, skus, emptyMsg);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DetailSku sku = datas.get(position);
        SkuViewHolder holder = null;
        if (convertView == null) {
            holder = new SkuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_add_cart, null);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.oldPriceText = (TextView) convertView.findViewById(R.id.tv_old_price);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.addButton = (Button) convertView.findViewById(R.id.btn_2);
            holder.reduceButton = (Button) convertView.findViewById(R.id.btn_1);
            holder.stockText = (TextView) convertView.findViewById(R.id.tv_stock);
            holder.msgLayout = convertView.findViewById(R.id.ll_msg);
            holder.spec1Text = (TextView) convertView.findViewById(R.id.tv_1);
            holder.spec2Text = (TextView) convertView.findViewById(R.id.tv_2);
            holder.spec3Text = (TextView) convertView.findViewById(R.id.tv_3);
            holder.beishuLayout = convertView.findViewById(R.id.ll_beishuinfo);
            holder.beishuInfoText = (TextView) convertView.findViewById(R.id.tv_beishuinfo);
            convertView.setTag(holder);
        } else {
            holder = (SkuViewHolder) convertView.getTag();
        }
        // Seckill items put the per-person purchase limit in front of the remaining count; other
        // items show only the remaining count.
        holder.stockText.setText((sku.isSeckill() ? "每人限购" + sku.SeckillLimitBuyCount + "件，" : "") + "剩余数：" + sku.ResidualNum);
        holder.sizeText.setText(sku.SizeName);
        // The strike-through flag is set on every bind, so the old price is always drawn crossed
        // out. When there is no discount, that text is set to empty rather than the view being
        // hidden.
        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // With a discount, the list Price is shown struck out and getPrice() is shown as the
        // current price; otherwise Price alone is shown as the current price.
        if (App.isDiscounted()) {
            holder.oldPriceText.setText("¥" + FormatUtils.formatPrice(sku.Price));
            holder.priceText.setText("¥" + FormatUtils.formatPrice(sku.getPrice()));
        } else {
            holder.oldPriceText.setText("");
            holder.priceText.setText("¥" + FormatUtils.formatPrice(sku.Price));
        }
        final Button addButton = holder.addButton;
        final Button reduceButton = holder.reduceButton;
        final TextView numText = holder.numText;
        // The initial button state uses the same rules as the click handlers: plus is enabled only
        // while qty is below getAvailable(), and minus only while qty is above zero.
        addButton.setEnabled(sku.qty < sku.getAvailable());
        reduceButton.setEnabled(sku.qty > 0);
        numText.setText(sku.qty + "");
        // The multiple-purchase note appears only when BeiShu is above 1.
        if (sku.BeiShu > 1) {
            holder.beishuLayout.setVisibility(View.VISIBLE);
            holder.beishuInfoText.setText(sku.BeiShuInfo);
        } else {
            holder.beishuLayout.setVisibility(View.GONE);
        }
        // The spec row is hidden only when all three specs are zero. Otherwise each spec that is
        // not positive shows empty text, so BigBoxSpec 12 with the other two at 0 shows just the
        // big-box line.
        if (sku.BigBoxSpec == 0 && sku.SmallBoxSpec == 0 && sku.PackageSpec == 0) {
            holder.msgLayout.setVisibility(View.GONE);
        } else {
            holder.msgLayout.setVisibility(View.VISIBLE);
            holder.spec1Text.setText(sku.BigBoxSpec > 0 ? "大箱子:" + sku.BigBoxSpec + "套/箱" : "");
            holder.spec2Text.setText(sku.SmallBoxSpec > 0 ? "小箱子:" + sku.SmallBoxSpec + "套/箱" : "");
            holder.spec3Text.setText(sku.PackageSpec > 0 ? "编织袋:" + sku.PackageSpec + "件/包" : "");
        }
        // All three listeners are set anew on every bind because each captures this position's sku
        // and this row's views. A recycled row would otherwise change a different sku.
        numText.setOnClickListener(new QtyClickListener(this, sku, numText, addButton, reduceButton));
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = sku.qty;
                // Steps by BeiShu when it is positive, otherwise by one. Example: qty 0, BeiShu 6,
                // available 10 gives 6; the next tap computes 12, which exceeds 10, so a toast
                // appears and qty stays 6.
                if (sku.BeiShu > 0) {
                    q += sku.BeiShu;
                } else {
                    q++;
                }
                if (q > sku.getAvailable()) {
                    ToastUtils.showShortToast("对不起库存不足");
                    return;
                }
                numText.setText(q + "");
                sku.qty = q;
                addButton.setEnabled(q < sku.getAvailable());
                reduceButton.setEnabled(q > 0);
            }
        });
        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int q = sku.qty;
                // Steps down by the same amount and clamps at zero, so qty 4 with BeiShu 6 becomes
                // 0 rather than -2.
                if (sku.BeiShu > 0) {
                    q -= sku.BeiShu;
                } else {
                    q--;
                }
                if (q < 0) {
                    q = 0;
                }
                numText.setText(q + "");
                sku.qty = q;
                addButton.setEnabled(q < sku.getAvailable());
                reduceButton.setEnabled(q > 0);
            }
        });
        return convertView;
    }

    /**
     * Opens the number dialog when the quantity text is tapped. It holds the tapped row's views
     * and sku so the entered number is written back to that same row.
     */
    static class QtyClickListener implements View.OnClickListener {
        private final DetailSkuAdapter adapter;
        private final TextView numView;
        private final DetailSku sku;
        private final Button addBtn;
        private final Button reduceBtn;

        QtyClickListener(DetailSkuAdapter adapter, DetailSku sku, TextView numView, Button addBtn, Button reduceBtn) {
            this.adapter = adapter;
            this.sku = sku;
            this.numView = numView;
            this.addBtn = addBtn;
            this.reduceBtn = reduceBtn;
        }

        @Override
        public void onClick(View v) {
            // Only sizes with a step of exactly 1 and a positive getAvailable() open the dialog,
            // which receives 0 and getAvailable() as its bounds.
            if (sku.BeiShu == 1 && sku.getAvailable() > 0)
                new ChangeNumDialog(adapter.context, 0, sku.getAvailable(), new NumInsertListener(this)).show();
        }

        /**
         * Applies the dialog's number in the same order as the plus and minus handlers: quantity
         * text, then sku.qty, then both button states.
         */
        static class NumInsertListener implements ChangeNumDialog.ChangeNumListener {

            private final QtyClickListener qtyListener;

            NumInsertListener(QtyClickListener qtyListener) {
                this.qtyListener = qtyListener;
            }

            @Override
            public void onNumInsert(int num) {
                qtyListener.numView.setText(num + "");
                qtyListener.sku.qty = num;
                qtyListener.addBtn.setEnabled(num < qtyListener.sku.getAvailable());
                qtyListener.reduceBtn.setEnabled(num > 0);
            }
        }
    }

    /**
     * Holds the row's child views, looked up once at inflation, so rebinding skips repeated
     * findViewById calls.
     */
    private static class SkuViewHolder {
        TextView oldPriceText;
        TextView sizeText;
        TextView numText;
        TextView priceText;
        TextView stockText;
        Button addButton;
        Button reduceButton;
        TextView spec1Text;
        TextView spec2Text;
        TextView spec3Text;
        TextView beishuInfoText;
        View msgLayout;
        View beishuLayout;
    }

}
