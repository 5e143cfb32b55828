/*
 * Shows purchasable bundles as expandable rows, recycling row views through a holder kept in each
 * view's tag. Each bind writes the savings and total price with the amount in red. It also loads
 * the first two product thumbnails for the collapsed state and builds one product line per sku for
 * the expanded state. The open or closed state lives on each PackageItem as isOpen; tapping the
 * title flips it and calls notifyDataSetChanged, so getView redraws the row in its new state. The
 * buy button opens a BuyPackageView for the bound bundle.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.bean.PackageSku;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.BuyPackageView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 套餐搭配Adapter
 */
public class PackageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Bundles as given by the caller; a null list yields zero rows.
     */
    private ArrayList<PackageItem> packages;
    /**
     * Red read once from resources, used to highlight the amounts.
     */
    private int redColor;

    public PackageAdapter(Context context, ArrayList<PackageItem> packages) {
        this.context = context;
        this.packages = packages;
        this.redColor = context.getResources().getColor(R.color.common_red);
    }

    @Override
    public int getCount() {
        return packages == null ? 0 : packages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageItemHolder holder;
        // A row is inflated and injected only when none is offered for reuse; otherwise the holder
        // comes from the tag, so every value set below must be rewritten on each bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_package, null);
            holder = new PackageItemHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (PackageItemHolder) convertView.getTag();
        }
        final PackageItem packageItem = packages.get(position);
        holder.packageNameText.setText(packageItem.package_name);

        String discountStr = "立省:" + FormatUtils.formatYuan(packageItem.package_discount_amount) + "元";
        SpannableStringBuilder discount = new SpannableStringBuilder(discountStr);
        // Coloring starts at index 3, just after the three-character prefix 立省:, so only the
        // amount and 元 turn red.
        SpanUtils2.setForegroundColor(discount, redColor, 3, discount.length());
        // The same styled text feeds both the collapsed and the expanded labels.
        holder.closedDiscountText.setText(discount);
        holder.openDiscountText.setText(discount);

        String moneyStr = "套餐总金额:" + FormatUtils.formatYuan(packageItem.package_price) + "元";
        SpannableStringBuilder sStrBuilder = new SpannableStringBuilder(moneyStr);
        // Index 6 skips the six characters of 套餐总金额:, so only the amount and 元 are red.
        SpanUtils2.setForegroundColor(sStrBuilder, redColor, 6, sStrBuilder.length());
        holder.closedMoneyText.setText(sStrBuilder);
        holder.openMoneyText.setText(sStrBuilder);

        //设置前2个商品的图片
        if (packageItem.sku_list != null && packageItem.sku_list.size() > 1) {
            // Thumbnails are loaded only when the bundle has at least two skus.
            ImageLoader.loadUrlThreeFourths(context, holder.good1Image,
                MediaFileUtils.getThumbnailUrl(packageItem.sku_list.get(0).img));
            ImageLoader.loadUrlThreeFourths(context, holder.good2Image,
                MediaFileUtils.getThumbnailUrl(packageItem.sku_list.get(1).img));
        }
        //关闭和打开处理
        LinearLayout closedLayout = holder.closedLayout;
        LinearLayout openLayout = holder.openedLayout;
        ImageView arrowImage = holder.arrowIcon;
        // The arrow points up when the row is expanded and down when it is collapsed.
        if (packageItem.isOpen) {
            openLayout.setVisibility(View.VISIBLE);
            closedLayout.setVisibility(View.GONE);
            arrowImage.setImageResource(R.drawable.arrow_up);
        } else {
            openLayout.setVisibility(View.GONE);
            closedLayout.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(R.drawable.arrow_down);
        }
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is stored on the data item rather than the view, so it survives
                // recycling, and the redraw triggered here picks it up.
                packageItem.isOpen = !packageItem.isOpen;
                notifyDataSetChanged();
            }
        });
        //每次原来的view都保留,因此需要手动删除
        while (openLayout.getChildCount() >= 3) {
            openLayout.removeViewAt(0);
        }
        // The loop tolerates a null sku_list. Each sku gets its own inflated line, added at index
        // i so the lines keep list order ahead of the two kept children.
        for (int i = 0; packageItem.sku_list != null && i < packageItem.sku_list.size(); i++) {
            PackageSku packageSku = packageItem.sku_list.get(i);
            View openItemView = View.inflate(context, R.layout.item_package_open, null);
            PackageOpenItemHolder openItemHolder = new PackageOpenItemHolder();
            x.view().inject(openItemHolder, openItemView);
            ImageLoader.loadUrlThreeFourths(context, openItemHolder.goodImage,
                MediaFileUtils.getThumbnailUrl(packageSku.img));
            //原价中间画横线
            TextPaint paint = openItemHolder.oldPriceText.getPaint();
            // Draws a line through the original price.
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            openItemHolder.goodNameText.setText(packageSku.goods_name);
            openItemHolder.goodSizeText.setText(packageSku.size);
            // Quantity shows as x followed by package_number; the current p_price and the original
            // sale_price use the same yuan formatting.
            openItemHolder.goodNumText.setText("x" + packageSku.package_number);
            openItemHolder.goodPriceText.setText(FormatUtils.formatYuan(packageSku.p_price));
            openItemHolder.oldPriceText.setText(FormatUtils.formatYuan(packageSku.sale_price));
            openLayout.addView(openItemView, i);
        }

        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPackageView buyPackageView = new BuyPackageView(context, packageItem);
                buyPackageView.show();
            }
        });
        return convertView;
    }

    /**
     * Views of one bundle row, injected from item_package ids, covering both the collapsed and the
     * expanded sections.
     */
    private static class PackageItemHolder {
        @ViewInject(R.id.ll_packagetitle)
        private LinearLayout titleLayout;

        @ViewInject(R.id.tv_packagename)
        private TextView packageNameText;

        @ViewInject(R.id.iv_arrow)
        private ImageView arrowIcon;

        @ViewInject(R.id.ll_packageclose)
        private LinearLayout closedLayout;

        @ViewInject(R.id.ll_packageopen)
        private LinearLayout openedLayout;

        @ViewInject(R.id.iv_good1)
        private ImageView good1Image;

        @ViewInject(R.id.iv_good2)
        private ImageView good2Image;

        @ViewInject(R.id.tv_packagemoney_open)
        private TextView openMoneyText;

        @ViewInject(R.id.tv_packagemoney_close)
        private TextView closedMoneyText;

        @ViewInject(R.id.tv_packdiscount_open)
        private TextView openDiscountText;

        @ViewInject(R.id.tv_packdiscount_close)
        private TextView closedDiscountText;

        @ViewInject(R.id.bt_buy) private Button buyButton;
    }

    /**
     * Views of one expanded product line, injected from item_package_open ids.
     */
    private static class PackageOpenItemHolder {
        @ViewInject(R.id.tv_goodname)
        private TextView goodNameText;

        @ViewInject(R.id.tv_goodsize)
        private TextView goodSizeText;

        @ViewInject(R.id.tv_goodnum)
        private TextView goodNumText;

        @ViewInject(R.id.tv_goodprice)
        private TextView goodPriceText;

        @ViewInject(R.id.tv_oldprice)
        private TextView oldPriceText;

        @ViewInject(R.id.iv_good)
        private ImageView goodImage;
    }
}
