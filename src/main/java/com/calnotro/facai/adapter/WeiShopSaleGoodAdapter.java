/*
 * Binds goods for a shop's sale list in a multi-type RecyclerView adapter. Type 1 rows have an
 * operation button that opens a GoodOperPop, and other rows have a checkbox for batch selection.
 * Selection lives in each good's checked field, so setAllChecked, the row checkboxes and
 * getCheckedGoods all work on the data list rather than on views. Every row also opens the good's
 * detail page when tapped and lists its SKUs as text rows added at bind time.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.activity.FdbGoodDetailActivity;
import com.calnotro.facai.activity.FdbManageGoodActivity;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleGood;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleSku;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.SpanUtils2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class WeiShopSaleGoodAdapter extends BaseMultiItemQuickAdapter<WeiShopSaleGood, BaseViewHolder> {

    private Context context;
    private int redColor;
    private int greenColor;

    public WeiShopSaleGoodAdapter(Context context, List<WeiShopSaleGood> data) {
        super(data);
        this.context = context;
        redColor = context.getResources().getColor(R.color.common_red);
        greenColor = Color.parseColor("#02a702");
        // The item type each good reports selects one of these two layouts, and convert() branches
        // on the same type numbers.
        addItemType(1, R.layout.item_weishop_salegood);
        addItemType(2, R.layout.item_weishop_salegood_multi);
    }

    /**
     * Writes the flag into every good and then redraws, so rebound rows take their checkbox state
     * from the data.
     */
    public void setAllChecked(boolean isChecked) {
        for (WeiShopSaleGood h : getData()) {
            h.checked = isChecked;
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void convert(BaseViewHolder helper, final WeiShopSaleGood good) {
        ImageView img = helper.getView(R.id.iv_good);
        ImageLoader.loadRounded(context, img, good.goods_pic, R.drawable.img_load_1_1, R.drawable.img_disable_1_1, DensityUtil.dip2px(2));
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FdbGoodDetailActivity.toGoodDetail(context, good.goods_id);
            }
        });
        TextView tv_state = helper.getView(R.id.tv_state);
        // Statuses 6001 and 6004 get green text and a green border. Any other status gets red text
        // and a red border; 6002 has its own label and all remaining values share the other one.
        if (good.getStatus() == 6001 || good.getStatus() == 6004) {
            tv_state.setText(good.getStatus() == 6001 ? "上架" : "部分上架");
            tv_state.setTextColor(greenColor);
            tv_state.setBackgroundDrawable(createStatusBackground(false));
        } else {
            tv_state.setText(good.getStatus() == 6002 ? "下架" : "停售");
            tv_state.setTextColor(redColor);
            tv_state.setBackgroundDrawable(createStatusBackground(true));
        }
        TextView tv_name = helper.getView(R.id.tv_name);
        helper.setText(R.id.tv_name, good.goods_name);
        // Stock appears only for synced goods: when isSync() is true the line reads stock, sales
        // and views, otherwise just sales and views.
        StringBuilder sb = new StringBuilder();
        if (good.isSync()) {
            sb.append("库存：" + good.getStock());
            sb.append("    ");
        }
        helper.setText(R.id.tv_salenum, sb.append("销量：" + good.getSale()).append("    ")
                .append("浏览：" + good.getView())
                .toString());
        LinearLayout ll_sku = helper.getView(R.id.ll_sku);
        // The holder is reused across goods, so the previous good's SKU rows must be removed first
        // or rows would pile up.
        ll_sku.removeAllViews();
        for (WeiShopSaleSku sku : good.skus) {
            TextView tv_sku = new TextView(context);
            tv_sku.setGravity(Gravity.CENTER_VERTICAL);
            tv_sku.setTextSize(13);
            tv_sku.setTextColor(context.getResources().getColor(R.color.myfont3));
            // Each SKU row shows the formatted price in red, then six spaces and the size.
            SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatYuan(sku.price));
            SpanUtils2.setForegroundColor(ssb, redColor, 0, ssb.length());
            ssb.append("      ").append(sku.size);
            tv_sku.setText(ssb);
            ll_sku.addView(tv_sku, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(22)));
        }
        if (helper.getItemViewType() == 1) {
            helper.getView(R.id.iv_oper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FdbManageGoodActivity.GoodOperPop(context, good).showPopupWindow(v);
                }
            });
        } else {
            CheckBox cb_check = helper.getView(R.id.cb_check);
            // The checked state is set before the listener is attached, and a click listener does
            // not fire on setChecked, so binding never writes back into the good.
            cb_check.setChecked(good.checked);
            cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    good.checked = ((CheckBox) v).isChecked();
                }
            });
        }
    }

    /**
     * Returns a new list of the goods whose checked flag is set, in data order; the list is empty
     * when none are checked.
     */
    public ArrayList<WeiShopSaleGood> getCheckedGoods() {
        ArrayList<WeiShopSaleGood> checkedGoods = new ArrayList<>();
        for (WeiShopSaleGood h : getData()) {
            if (h.checked)
                checkedGoods.add(h);
        }
        return checkedGoods;
    }

    /**
     * Builds a square-cornered transparent box with a 1px outline in red or green, used to frame
     * the status label.
     */
    public GradientDrawable createStatusBackground(boolean isRed) {
        GradientDrawable grad = new GradientDrawable();
        grad.setShape(GradientDrawable.RECTANGLE);
        grad.setCornerRadius(0);
        grad.setColor(Color.TRANSPARENT);
        if (isRed) {
            grad.setStroke(1, redColor);
        } else {
            grad.setStroke(1, greenColor);
        }
        return grad;
    }

    /**
     * Sets singleChoice on every good and redraws the list so the rows are rebound.
     */
    public void setAllSingleChoice(boolean singleChoice) {
        for (WeiShopSaleGood h : getData()) {
            h.singleChoice = singleChoice;
        }
        notifyDataSetChanged();
    }

}
