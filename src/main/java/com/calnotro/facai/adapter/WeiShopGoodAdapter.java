/*
 * Binds WeiShopGoodItem rows showing name, stock, price and a rounded square image. Tapping the
 * row opens FdbGoodDetailActivity for the good's SysNo. The add button opens a
 * SetWeiShopPriceDialog loaded with that good, so the context passed in must be a BaseActivity
 * that provides the support fragment manager.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.jsetime.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.activity.FdbGoodDetailActivity;
import com.calnotro.facai.bean.WeiShopGoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.widget.SetWeiShopPriceDialog;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class WeiShopGoodAdapter extends BaseQuickAdapter<WeiShopGoodItem, BaseViewHolder> {
    private Context context;

    public WeiShopGoodAdapter(Context context, int layoutResId, List<WeiShopGoodItem> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final WeiShopGoodItem good) {
        helper.setText(R.id.tv_name, good.Name);
        helper.setText(R.id.tv_stock, "库存：" + good.Inventory);
        helper.setText(R.id.tv_price, FormatUtils.formatYuan(good.Price));
        ImageView iv = helper.getView(R.id.iv_good);
        // Uses the 1:1 loading and disabled placeholders, with a rounding value of 2dp converted
        // by DensityUtil.
        ImageLoader.loadRounded(context, iv, good.ImgUrl, R.drawable.img_load_1_1, R.drawable.img_disable_1_1,
                DensityUtil.dip2px(2));


        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FdbGoodDetailActivity.toGoodDetail(context, good.SysNo);
            }
        });

        // A listener set on each bind captures this row's good, so a recycled row opens the dialog
        // for the good it now shows.
        helper.getView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new dialog and hands it the good through setData before show,
                // under the fixed tag "SetWeiShopPriceDialog".
                SetWeiShopPriceDialog dlg = new SetWeiShopPriceDialog();
                dlg.setData(good);
                dlg.show(((BaseActivity)context).getSupportFragmentManager(),"SetWeiShopPriceDialog");
            }
        });
    }
}
