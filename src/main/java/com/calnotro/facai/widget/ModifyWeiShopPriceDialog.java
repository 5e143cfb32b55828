/*
 * Edits the shop price of each SKU of a good that is already listed, shown as a bottom sheet.
 * setData stores the good, and bindView inflates one row per SKU, keeping the row's EditText in
 * priceFields at the same index as the SKU. modify reads those fields back by index, stages them
 * in each SKU's storePrice and sends the good with WeiShopModifyGoodParams. price is overwritten
 * only once the server answers correctly, so the list keeps showing the old price until then. The
 * hosting BaseActivity's wait indicator surrounds the request.
 */
package com.calnotro.facai.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.FdbManageGoodActivity;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopModifyGoodParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Bottom sheet for changing the shop prices of a good already in the shop: one row per SKU, filled
 * with its current price. The good's stock-sync setting is sent unchanged. On success the new
 * prices are written to the SKUs and the good's row in FdbManageGoodActivity is redrawn.
 */
public class ModifyWeiShopPriceDialog extends BaseBottomDialog {

    /**
     * Set by setData; bindView and modify read it, and the success callback writes the price of
     * its SKUs.
     */
    private WeiShopSaleGoodListRespData.WeiShopSaleGood good;
    /**
     * Field i belongs to good.skus.get(i); modify relies on that pairing when it reads prices
     * back.
     */
    private final List<EditText> priceFields = new ArrayList<>();

    /**
     * Must be called before show, because bindView builds the rows from the good's SKUs.
     */
    public void setData(WeiShopSaleGoodListRespData.WeiShopSaleGood good) {
        this.good = good;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_weishopprice;
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    @Override
    public void bindView(View v) {
        ((TextView) v.findViewById(R.id.tv_dialog_title)).setText("修改店铺售价");
        ((TextView) v.findViewById(R.id.tv_goodname)).setText(good == null ? "" : good.goods_name);
        v.findViewById(R.id.view_tran).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LinearLayout llSkus = v.findViewById(R.id.ll_skus);
        // bindView can run again when the view is rebuilt. Without clearing, the old fields would
        // stay at the front and field i would no longer match SKU i.
        priceFields.clear();
        if (good != null && good.skus != null) {
            for (WeiShopSaleGoodListRespData.WeiShopSaleSku sku : good.skus) {
                View row = View.inflate(getContext(), R.layout.item_weishopprice, null);
                ((TextView) row.findViewById(R.id.tv_size)).setText(sku.size);
                ((TextView) row.findViewById(R.id.tv_price)).setText("原价" + FormatUtils.formatYuan(sku.former_price));
                EditText etPrice = row.findViewById(R.id.et_price);
                // Prefilled with the current price, so a row left untouched sends its price
                // unchanged.
                etPrice.setText(FormatUtils.formatPrice(sku.price));
                priceFields.add(etPrice);
                llSkus.addView(row);
            }
        }
        TextView btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setText("确认修改");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modify();
            }
        });
    }

    private void modify() {
        // With no SKUs there is nothing to price, so the sheet just closes without a request.
        if (good == null || good.skus == null || good.skus.isEmpty()) {
            dismiss();
            return;
        }
        // All prices are checked before any SKU is changed.
        double[] prices = new double[good.skus.size()];
        for (int i = 0; i < prices.length; i++) {
            try {
                // An empty or non-numeric field throws and becomes 0, so it fails the check below:
                // "abc" gives 0, "0.005" is below 0.01, and both stop with a toast; "12.5" passes.
                prices[i] = Double.parseDouble(priceFields.get(i).getText().toString().trim());
            } catch (Exception e) {
                prices[i] = 0;
            }
            if (prices[i] < 0.01) {
                ToastUtils.showShortToast("请设置价格");
                return;
            }
        }
        for (int i = 0; i < prices.length; i++) {
            // storePrice carries the new price into the request. If the request fails, storePrice
            // keeps it while price keeps the old value.
            good.skus.get(i).storePrice = prices[i];
        }
        // Taken now rather than in the callback, because getActivity may return null once the
        // sheet is detached while the request runs. A host that is not a BaseActivity gets no wait
        // indicator.
        final BaseActivity activity = getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
        if (activity != null) {
            activity.showWait();
        }
        x.http().get(new WeiShopModifyGoodParams(good.isSync(), good), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                if (GsonUtils.fromJson(result, CommonResp.class).isCorrect()) {
                    ToastUtils.showShortToast("修改成功");
                    for (WeiShopSaleGoodListRespData.WeiShopSaleSku sku : good.skus) {
                        // Only here does the staged price become price, so the redrawn row shows
                        // the new value.
                        sku.price = sku.storePrice;
                    }
                    // Only this activity's list is redrawn; other hosts get just the toast.
                    if (activity instanceof FdbManageGoodActivity) {
                        ((FdbManageGoodActivity) activity).notiGoodChange(good.goods_id);
                    }
                    // The sheet may have been closed while the request ran, so dismiss is called
                    // only while it is still attached.
                    if (isAdded()) {
                        dismiss();
                    }
                }
            }

            @Override
            public void onFinished() {
                if (activity != null) {
                    // Runs after the request ends, whatever the outcome, so the indicator is never
                    // left showing.
                    activity.hideWait();
                }
            }
        });
    }
}
