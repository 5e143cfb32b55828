/*
 * Shows a bottom popup for adding one product's SKUs to the cart. Each SKU's count is held in the
 * qty field of the DetailSku objects the list adapter shows. The constructor picks
 * DetailSkuAdapter or SkuAdapter by isdetail. setGood fills the header and stores the goodId used
 * for logging, so it should be called before add-to-cart. Add-to-cart collects each SKU with qty
 * above 0 through the adapter and posts them. On a correct reply it posts CartChangedEvent on
 * App.bus, dismisses the popup and logs each added SKU to BiClient. ctx must be a BaseActivity.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.adapter.DetailSkuAdapter;
import com.calnotro.facai.adapter.SkuAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import event.CartChangedEvent;

import java.util.ArrayList;

import org.xutils.x;

public class BuyView implements View.OnClickListener {

    /**
     * Product id, set only by setGood and passed to every BiClient log line; it stays 0 until
     * setGood runs.
     */
    private int goodId;

    private Context ctx;
    private PopupWindow popwindow;
    private View popview;

    /**
     * Typed as BaseBuyAdapter so addGoods can call getData and getBiLog whichever subclass was
     * picked.
     */
    private BaseBuyAdapter adapter;

    public BuyView(Context ctx, String unit, ArrayList<DetailSku> skus, boolean isdetail) {
        this.ctx = ctx;
        popview = View.inflate(ctx, R.layout.pop_add_cart, null);
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//重要属性
        popwindow.setAnimationStyle(R.style.PopupAnimation);//设置动画
        popwindow.setTouchable(true);//设置可触摸
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        popview.findViewById(R.id.view_tran).setOnClickListener(this);
        popview.findViewById(R.id.btn_add_car).setOnClickListener(this);

        ListView listView = popview.findViewById(R.id.lv_skus);
        if (isdetail) {
            adapter = new DetailSkuAdapter(ctx, skus, unit);
        }else {
            adapter = new SkuAdapter(ctx, skus, unit);
        }
        listView.setAdapter(adapter);
        // More than two SKUs cap the list height at half the screen width, e.g. 540 px on a 1080
        // px wide screen. With two or fewer SKUs, or a null list, the layout's own height stays.
        if (null != skus && skus.size() > 2) {
            listView.getLayoutParams().height = DisplayUtils.getScreenWidth() / 2;
        }
    }

    private void addGoods() {
        final ArrayList<AddShopCarParams.AddShopCar> cars = adapter.getData();
        // An empty result means no SKU has a positive qty.
        if (cars.size() == 0) {
            ToastUtils.showShortToast("请选择商品");
            return;
        }
        ((BaseActivity) ctx).showWait();
        AddShopCarParams params = new AddShopCarParams(cars);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("加入成功");
                    // Tells App.bus subscribers that the cart changed; this happens only on a
                    // correct reply.
                    App.bus.post(new CartChangedEvent());
                    hide();
                    // getBiLog is read when the reply arrives, so it reflects the qty values at
                    // that moment, not at posting time.
                    for (SkuView sku : adapter.getBiLog()) {
                        BiClient.skuAdd(1, 1, goodId, sku.id, sku.size, sku.price, sku.gid);
                    }
                }
            }
        });
    }

    public void hide() {
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tran:
                hide();
                break;
            case R.id.btn_add_car:
                addGoods();
                break;
        }
    }

    public void setGood(int goodId, String title, String img) {
        ImageView iv_name = popview.findViewById(R.id.iv_name);
        // The header image gets corners rounded by 3 dp.
        ImageLoader.loadRounded(ctx, iv_name, img, 0, 0, DisplayUtils.dp(3.0F));
        ((TextView) popview.findViewById(R.id.tv_title)).setText(title);
        this.goodId = goodId;
    }

    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Base for the two SKU adapters. It holds the shared DetailSku list and unit and turns the
     * current qty values into cart lines and log entries. Its own getView builds no row view.
     */
    public static class BaseBuyAdapter extends BaseAdapter{

        protected Context context;
        protected ArrayList<DetailSku> datas;
        protected String unit;

        public BaseBuyAdapter(Context context, ArrayList<DetailSku> skus, String unit) {
            this.context = context;
            this.datas = skus;
            this.unit = unit;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        /**
         * Only SKUs with qty above 0 become cart lines; e.g. qty values 0, 2, 1 give two lines
         * with counts 2 and 1. A null list gives an empty result, which addGoods reports as
         * nothing chosen.
         */
        public ArrayList<AddShopCarParams.AddShopCar> getData() {
            ArrayList<AddShopCarParams.AddShopCar> datas = new ArrayList<>();
            if (this.datas == null) {
                return datas;
            }
            for (DetailSku sku : this.datas) {
                if (sku.qty > 0) {
                    datas.add(new AddShopCarParams.AddShopCar(sku.SpuId, sku.SkuId, sku.qty));
                }
            }
            return datas;
        }

        /**
         * Uses the same qty filter as getData, so log entries match the posted cart lines one to
         * one.
         */
        public ArrayList<SkuView> getBiLog() {
            ArrayList<SkuView> bilog = new ArrayList<>();
            if (this.datas == null) {
                return bilog;
            }
            for (DetailSku sku : this.datas) {
                if (sku.qty > 0) {
                    bilog.add(new SkuView(sku.SkuId, sku.SizeName, sku.getPrice(), sku.qty));
                }
            }
            return bilog;
        }
    }
}
