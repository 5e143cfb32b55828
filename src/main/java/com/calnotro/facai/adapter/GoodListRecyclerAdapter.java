/*
 * Binds GoodItem cells in a two-column grid. Each cell shows a tag, a category, a sold-out label,
 * sales and a price block whose form depends on App.isAudited and App.isDiscounted. Tapping the
 * image opens the good's detail. Tapping the heart hands off to CollectClickListener and
 * CollectCallback, which reach back through this adapter's context and notifyItemChanged to redraw
 * the cell.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.App;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class GoodListRecyclerAdapter extends BaseQuickAdapter<GoodItem, BaseViewHolder> {
    /**
     * Package-private so CollectClickListener and CollectCallback can use it for the login check
     * and the wait indicator. Both cast it to BaseActivity, so the adapter must be built with a
     * BaseActivity.
     */
    Context context;

    public GoodListRecyclerAdapter(Context context, List<GoodItem> data) {
        super(R.layout.goods_list_main, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoodItem good) {
        helper.setVisible(R.id.iv_useticket, good.canUseTicket());
        // The sold-out label shows only when inventory is exactly zero.
        helper.setVisible(R.id.tv_state, good.Inventory == 0);
        ImageView iv = helper.getView(R.id.iv_tag);
        ImageLoader.loadUrl(context, iv, good.TagImg);
        helper.setVisible(R.id.iv_tag, !TextUtils.isEmpty(good.TagImg));
        if(!TextUtils.isEmpty(good.CategoryName)){
            helper.setVisible(R.id.ll_category, true);
            helper.setText(R.id.tv_category, good.CategoryName);
        }else{
            helper.setVisible(R.id.ll_category, false);
        }
        helper.setText(R.id.tv_goodname, good.Name);

        // The VIP badge is kept only when prices are audited, the good is not an hd item and
        // svip_price is above 0.005. That same threshold picks the svip branch below, so near-zero
        // prices count as absent.
        helper.setGone(R.id.iv_vip, App.isAudited() && good.is_hd != 1 && good.svip_price > 0.005);
        if (App.isAudited()) {
            // When audited but not discounted, the retail price is shown and the old price is
            // blanked.
            if (App.isDiscounted()) {
                // The discounted price follows a fixed precedence: hd_price (struck-through
                // old_price), then svip_price (struck-through Price), then Price (struck-through
                // LsPrice).
                if (good.is_hd == 1) {
                    helper.setText(R.id.tv_price, FormatUtils.formatYuan(good.hd_price));
                    helper.setText(R.id.tv_price_old, new SpanUtils().append(FormatUtils.formatYuan(good.old_price)).setStrikethrough().create());
                } else if (good.svip_price > 0.005) {
                    helper.setText(R.id.tv_price, FormatUtils.formatYuan(good.svip_price));
                    helper.setText(R.id.tv_price_old, new SpanUtils().append(FormatUtils.formatYuan(good.Price)).setStrikethrough().create());
                } else {
                    helper.setText(R.id.tv_price, FormatUtils.formatYuan(good.Price));
                    helper.setText(R.id.tv_price_old, new SpanUtils().append(FormatUtils.formatYuan(good.LsPrice)).setStrikethrough().create());
                }
            } else {
                helper.setText(R.id.tv_price, FormatUtils.formatYuan(good.LsPrice));
                helper.setText(R.id.tv_price_old, "");
            }
        } else {
            // When prices are not audited, the price area shows the hint text from
            // App.getVisibilityHint and no old price.
            helper.setText(R.id.tv_price, App.getVisibilityHint());
            helper.setText(R.id.tv_price_old, "");
        }

        helper.setText(R.id.tv_sale, "已售" + good.SaleNum);
        helper.setVisible(R.id.tv_sale, good.ShowSaleNum);
        ImageView ivGood = helper.getView(R.id.iv_good);
        ImageView ivFav = helper.getView(R.id.iv_fav);
        // The image height comes from a 23dp margin, while the cell width uses 21dp. Example: if
        // 1dp is 3px on a 1080px screen, the image area is (1080-69)/2 = 505 wide and 378 tall,
        // and the cell is (1080-63)/2 = 508 wide.
        int itemWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(23)) / 2;
        int itemHeight = itemWidth * 3 / 4;
        helper.getConvertView().getLayoutParams().width = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(21)) / 2;
        View rlGood = helper.getView(R.id.rl_good);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        rlGood.setLayoutParams(param);
        ImageLoader.loadRoundedWithType(context, ivGood, good.ImgUrl, R.drawable.img_load_3_4, R.drawable.img_disable_3_4,
                DensityUtil.dip2px(3));

        ivGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodDetailActivity.toGoodDetail(context, good.SysNo, good.ActivityType);
            }
        });
        // The icon mirrors isCollect. CollectCallback flips the flag and notifies the item, which
        // reruns this bind and swaps the icon.
        ivFav.setImageResource(good.isCollect() ? R.drawable.icon_new_collect_yes : R.drawable.icon_new_collect_no);
        // A fresh listener per bind ties the click to this cell's good and holder, so a recycled
        // holder never acts for a good it showed before.
        ivFav.setOnClickListener(new CollectClickListener(this, good, helper));
    }
}
