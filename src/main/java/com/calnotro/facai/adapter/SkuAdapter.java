/*
 * Binds one row per DetailSku: size, stock, packing specs, a quantity counter and either a tiered
 * price table or a single price. The add and reduce buttons, the quantity text and the tier rows
 * all write straight into sku.qty on the objects in datas. The chosen quantity is therefore kept
 * on the data and redrawn from it when a row is rebound. Each path that changes qty then
 * recomputes the two buttons' enabled states from sku.qty and sku.getAvailable(). datas, context
 * and unit are supplied through BuyView.BaseBuyAdapter.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.bean.PriceStepItem;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BuyView;
import com.calnotro.facai.widget.ChangeNumDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Sku列表适配器
 */
public class SkuAdapter extends BuyView.BaseBuyAdapter {

    public SkuAdapter(Context context, ArrayList<DetailSku> datas, String unit) {
        super(context, datas, unit);

    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final DetailSku sku = datas.get(i);
        SkuViewHolder viewHolder;
        // Inflates and injects only for a new row; a recycled one reuses the holder in its tag,
        // and each bind sets the listeners it uses again so they capture this sku.
        if (convertView == null) {
            viewHolder = new SkuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_addgood, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SkuViewHolder) convertView.getTag();
        }

        viewHolder.tvSize.setText(sku.SizeName);

        viewHolder.tvStock.setText("库存:" + sku.Stock);
        // Shown only above 1: buy_min 5 appends "，5件起售" after the stock count.
        if (sku.buy_min > 1)
            viewHolder.tvStock.append("，" + sku.buy_min + "件起售");

        /**大箱子规格、小箱子规格、包装规格、倍数**/
        viewHolder.tvNum.setText(String.valueOf(sku.qty));
        // Each present spec gets its own line, and a break is added only when text precedes it, so
        // SmallBoxSpec plus BeiShu alone give two lines with no leading break. BeiShuInfo is shown
        // as given.
        StringBuilder sbExtra = new StringBuilder();
        if (sku.BigBoxSpec > 0)
            sbExtra.append(String.format("大箱子:%d%s/箱", sku.BigBoxSpec, unit));
        if (sku.SmallBoxSpec > 0) {
            sbExtra.append(sbExtra.length() > 0 ? "\n" : "");
            sbExtra.append(String.format("小箱子:%d%s/箱", sku.SmallBoxSpec, unit));
        }
        if (sku.PackageSpec > 0) {
            sbExtra.append(sbExtra.length() > 0 ? "\n" : "");
            sbExtra.append(String.format("编织袋:%d%s/包", sku.PackageSpec, unit));
        }
        if (sku.BeiShu > 1) {
            sbExtra.append(sbExtra.length() > 0 ? "\n" : "");
            sbExtra.append(sku.BeiShuInfo);
        }
        viewHolder.tvExtra.setText(sbExtra.toString());

        final Button btAdd = viewHolder.btAdd;
        final Button btReduce = viewHolder.btReduce;

        final TextView tvNum = viewHolder.tvNum;
        // Add stays enabled only while qty is below getAvailable(), and reduce only while qty is
        // above 0; each handler below that changes qty recomputes both the same way.
        btAdd.setEnabled(sku.qty < sku.getAvailable());
        btReduce.setEnabled(sku.qty > 0);
        // Direct entry opens only when BeiShu is exactly 1 and getAvailable() is positive; the
        // dialog is given 0 and getAvailable(), and the entered number replaces qty.
        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sku.BeiShu == 1 && sku.getAvailable() > 0) {
                    new ChangeNumDialog(context, 0, sku.getAvailable(), new ChangeNumDialog.ChangeNumListener() {
                        @Override
                        public void onNumInsert(int num) {
                            tvNum.setText(String.valueOf(num));
                            sku.qty = num;
                            btAdd.setEnabled(sku.qty < sku.getAvailable());
                            btReduce.setEnabled(sku.qty > 0);
                        }
                    }).show();
                }
            }
        });

        // With two or more tiers, each tier's next is set on the sku's own tier objects to the
        // following tier's quantity minus one, and the last tier's next is left as it was.
        // Example: quantities 1, 10 and 50 show 1-9, 10-49 and ≥50; only the first three tiers are
        // displayed.
        if (sku.PriceStep != null && sku.PriceStep.size() > 1) {
            //多梯价格
            for (int k = 0; k < sku.PriceStep.size() - 1; k++)
                sku.PriceStep.get(k).next = sku.PriceStep.get(k + 1).quantity - 1;
            viewHolder.tvOnly1Price.setVisibility(View.GONE);
            viewHolder.llMultiPrice.setVisibility(View.VISIBLE);
            viewHolder.llStep3.setVisibility(sku.PriceStep.size() > 2 ? View.VISIBLE : View.GONE);

            viewHolder.tvPriceStep1.setText(FormatUtils.formatYuan(sku.PriceStep.get(0).amount));
            viewHolder.tvPriceQty1.setText(sku.PriceStep.get(0).quantity + "-" + sku.PriceStep.get(0).next + unit);

            viewHolder.tvPriceStep2.setText(FormatUtils.formatYuan(sku.PriceStep.get(1).amount));
            // Tapping a tier sets qty to that tier's quantity, capped at getAvailable(); the tap
            // is ignored when BeiShu exceeds 1 or availability is negative. Example: a tier of 10
            // with 6 available sets qty to 6. The other tier rows behave the same.
            viewHolder.llStep1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (sku.BeiShu > 1 || sku.getAvailable() < 0)
                        return;

                    int qty = sku.PriceStep.get(0).quantity;
                    if (qty > sku.getAvailable()) qty = sku.getAvailable();
                    tvNum.setText(String.valueOf(qty));
                    sku.qty = qty;
                    btAdd.setEnabled(sku.qty < sku.getAvailable());
                    btReduce.setEnabled(sku.qty > 0);
                }
            });
            viewHolder.llStep2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (sku.BeiShu > 1 || sku.getAvailable() < 0)
                        return;

                    int qty = sku.PriceStep.get(1).quantity;
                    if (qty > sku.getAvailable()) qty = sku.getAvailable();
                    tvNum.setText(String.valueOf(qty));
                    sku.qty = qty;
                    btAdd.setEnabled(sku.qty < sku.getAvailable());
                    btReduce.setEnabled(sku.qty > 0);
                }
            });
            // With three or more tiers, tier two shows a range and tier three is open-ended.
            if (sku.PriceStep.size() > 2) {
                viewHolder.tvPriceQty2.setText(sku.PriceStep.get(1).quantity + "-" + sku.PriceStep.get(1).next + unit);
                viewHolder.tvPriceStep3.setText(FormatUtils.formatYuan(sku.PriceStep.get(2).amount));
                viewHolder.tvPriceQty3.setText("≥" + sku.PriceStep.get(2).quantity + unit);
                viewHolder.llStep3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (sku.BeiShu > 1 || sku.getAvailable() < 0)
                            return;

                        int qty = sku.PriceStep.get(2).quantity;
                        if (qty > sku.getAvailable()) qty = sku.getAvailable();

                        tvNum.setText(String.valueOf(qty));
                        sku.qty = qty;
                        btAdd.setEnabled(sku.qty < sku.getAvailable());
                        btReduce.setEnabled(sku.qty > 0);
                    }
                });
            } else {
                // With exactly two tiers the second is open-ended, so it reads ≥ its quantity.
                viewHolder.tvPriceQty2.setText("≥" + sku.PriceStep.get(1).quantity + unit);
            }
        } else {
            //单梯价格
            if (App.isDiscounted()) {
                if (sku.IsHd == 1) {
                    new SpanUtils().with(viewHolder.tvOnly1Price)
                            .append("进货价 ").setForegroundColor(ColorUtils.getColor(R.color.myfont6))
                            .append(FormatUtils.formatYuan(sku.Price))
                            .create();
                } else {
                    // The svip branch applies only to a super user whose svip_price exceeds 0.005:
                    // it shows svip_price with Price struck through; otherwise Price is shown with
                    // LsPrice struck through.
                    new SpanUtils()
                            .with(viewHolder.tvOnly1Price)
                            .append((App.isSuperUser() && sku.svip_price > 0.005) ? "超级会员价 " : "进货价 ").setForegroundColor(ColorUtils.getColor(R.color.myfont6))
                            .append(FormatUtils.formatYuan((App.isSuperUser() && sku.svip_price > 0.005) ? sku.svip_price : sku.Price))
                            .append((App.isSuperUser() && sku.svip_price > 0.005) ? "\n原进货价 " : "\n零售价").setFontSize(12, true).setForegroundColor(ColorUtils.getColor(R.color.myfont9))
                            .append(FormatUtils.formatYuan((App.isSuperUser() && sku.svip_price > 0.005) ? sku.Price : sku.LsPrice)).setForegroundColor(ColorUtils.getColor(R.color.myfont9))
                            .setFontSize(12, true).setStrikethrough()
                            .create();
                }
            } else {
                // Without a discount only the retail price LsPrice is shown.
                new SpanUtils().with(viewHolder.tvOnly1Price)
                        .append("零售价 ").setForegroundColor(ColorUtils.getColor(R.color.myfont6))
                        .append(FormatUtils.formatYuan(sku.LsPrice))
                        .create();
            }
            viewHolder.tvOnly1Price.setVisibility(View.VISIBLE);
            viewHolder.llMultiPrice.setVisibility(View.GONE);
        }

        /**增加数量**/
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currQty = sku.qty;
                int newQty;
                if (sku.BeiShu > 1)
                    newQty = currQty + sku.BeiShu;
                else {
                    if (sku.buy_min > 1 && currQty == 0)
                        newQty = sku.buy_min;
                    else
                        newQty = currQty + 1;
                }

                if (newQty > sku.getAvailable()) {
                    ToastUtils.showShortToast("对不起库存不足");
                    return;
                }

                tvNum.setText(String.valueOf(newQty));
                sku.qty = newQty;
                btAdd.setEnabled(sku.qty < sku.getAvailable());
                btReduce.setEnabled(sku.qty > 0);
            }
        });

        /**减小数量**/
        btReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currQty = sku.qty;
                int newQty;
                if (sku.BeiShu > 1)
                    newQty = currQty - sku.BeiShu;
                else {
                    if (sku.buy_min > 1 && currQty <= sku.buy_min)
                        newQty = 0;
                    else
                        newQty = currQty - 1;
                }
                if (newQty < 0)
                    newQty = 0;
                tvNum.setText(String.valueOf(newQty));
                sku.qty = newQty;
                btAdd.setEnabled(sku.qty < sku.getAvailable());
                btReduce.setEnabled(sku.qty > 0);
            }
        });

        return convertView;
    }

    private static class SkuViewHolder {

        @ViewInject(R.id.tv_size)
        private TextView tvSize;

        @ViewInject(R.id.tv_extra)
        private TextView tvExtra;

        @ViewInject(R.id.tv_stock)
        private TextView tvStock;

        @ViewInject(R.id.tv_num)
        private TextView tvNum;

        @ViewInject(R.id.bt_reduce)
        private Button btReduce;

        @ViewInject(R.id.bt_add)
        private Button btAdd;

        @ViewInject(R.id.tv_only1price)
        private TextView tvOnly1Price;

        @ViewInject(R.id.ll_mutiprice)
        private LinearLayout llMultiPrice;

        @ViewInject(R.id.ll_step1)
        private LinearLayout llStep1;//价格等级1

        @ViewInject(R.id.ll_step2)
        private LinearLayout llStep2;//价格等级2

        @ViewInject(R.id.ll_step3)
        private LinearLayout llStep3;//价格等级3

        @ViewInject(R.id.tv_pricestep1)
        private TextView tvPriceStep1;//价格等级1价格

        @ViewInject(R.id.tv_pricestep2)
        private TextView tvPriceStep2;//价格等级2价格

        @ViewInject(R.id.tv_pricestep3)
        private TextView tvPriceStep3;//价格等级3价格

        @ViewInject(R.id.tv_priceqty1)
        private TextView tvPriceQty1;//价格等级1数量

        @ViewInject(R.id.tv_priceqty2)
        private TextView tvPriceQty2;//价格等级2数量

        @ViewInject(R.id.tv_priceqty3)
        private TextView tvPriceQty3;//价格等级3数量
    }
}
