/*
 * Collects a shop price for every SKU of a good and posts the good to the shop. bindView builds
 * one row per SKU and keeps its EditText in priceFields at the SKU's index. addGood reads the
 * fields back by that index, stages them in each SKU's storePrice and sends the good with
 * WeiShopAddGoodParams. On a correct answer, GoodAddedEvent carries the good's SysNo on App.bus
 * and the sheet closes. A BaseActivity host's wait indicator surrounds the request.
 */
package com.calnotro.facai.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.WeiShopGoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import event.GoodAddedEvent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Bottom sheet for adding one good to the user's shop: one row per SKU with its supply price and a
 * field for the shop price. Every SKU needs a price of at least 0.01; on success the good is
 * announced with GoodAddedEvent so the add-goods list drops it.
 */
public class SetWeiShopPriceDialog extends BaseBottomDialog {

    private WeiShopGoodItem good;
    /**
     * Field i belongs to good.sku.get(i); addGood relies on that pairing when it reads prices
     * back.
     */
    private final List<EditText> priceFields = new ArrayList<>();

    /**
     * Must be called before show, because bindView builds the rows from the good's SKUs.
     */
    public void setData(WeiShopGoodItem good) {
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
        ((TextView) v.findViewById(R.id.tv_dialog_title)).setText("设置店铺售价");
        ((TextView) v.findViewById(R.id.tv_goodname)).setText(good == null ? "" : good.Name);
        v.findViewById(R.id.view_tran).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LinearLayout llSkus = v.findViewById(R.id.ll_skus);
        // bindView can run again when the view is rebuilt. Without clearing, old fields would stay
        // at the front and break the index pairing with the SKUs.
        priceFields.clear();
        if (good != null && good.sku != null) {
            for (WeiShopGoodItem.Sku sku : good.sku) {
                View row = View.inflate(getContext(), R.layout.item_weishopprice, null);
                ((TextView) row.findViewById(R.id.tv_size)).setText(sku.size);
                ((TextView) row.findViewById(R.id.tv_price)).setText("供货价" + FormatUtils.formatYuan(sku.sale_price));
                EditText etPrice = row.findViewById(R.id.et_price);
                // The supply price is only a hint, so an untouched field reads as empty and is
                // refused rather than sent as the supply price.
                etPrice.setHint(FormatUtils.formatPrice(sku.sale_price));
                // storePrice is set by an earlier addGood on the same good object, so reopening
                // after a failed request brings those prices back. A fresh good with storePrice
                // below 0.01 gets an empty field.
                if (sku.storePrice >= 0.01) {
                    etPrice.setText(FormatUtils.formatPrice(sku.storePrice));
                }
                priceFields.add(etPrice);
                llSkus.addView(row);
            }
        }
        TextView btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setText("加入店铺");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGood();
            }
        });
    }

    private void addGood() {
        // Unlike the edit sheet, a good without SKUs keeps the sheet open and only shows a toast.
        if (good == null || good.sku == null || good.sku.isEmpty()) {
            ToastUtils.showShortToast("该商品暂无可售规格");
            return;
        }
        // All prices are checked before any SKU is changed, so a refused entry leaves the good as
        // it was.
        double[] prices = new double[good.sku.size()];
        for (int i = 0; i < prices.length; i++) {
            try {
                // An empty field throws and becomes 0, so it is refused below just like "0.005" or
                // a negative entry.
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
            good.sku.get(i).storePrice = prices[i];
        }
        final BaseActivity activity = getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
        if (activity != null) {
            activity.showWait();
        }
        // Read once here, so the callback posts the number of the good that was sent even if
        // setData is called again meanwhile.
        final int sysNo = good.SysNo;
        x.http().post(new WeiShopAddGoodParams(true, good), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                if (GsonUtils.fromJson(result, CommonResp.class).isCorrect()) {
                    ToastUtils.showShortToast("加入店铺成功");
                    App.bus.post(new GoodAddedEvent(sysNo));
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
