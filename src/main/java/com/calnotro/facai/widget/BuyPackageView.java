/*
 * Shows a full-screen bottom popup for buying a whole package. The constructor fills it from the
 * PackageItem, and three listeners keep the shared qty field, the count text and the +/- buttons
 * in step. The count changes through the +/- buttons or through a ChangeNumDialog bounded by 0 and
 * item.getStock(). Tapping add-to-cart posts one cart line per SKU in the package, each with the
 * same qty. On a correct reply it dismisses the popup and logs each SKU to BiClient. Callers build
 * it, then call show(), and ctx must be a BaseActivity for the wait indicator.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.bean.PackageSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.x;

public class BuyPackageView implements View.OnClickListener {

    /**
     * Package whose SKU list, price and stock fill the popup; its package_id goes into every cart
     * line.
     */
    private PackageItem item;

    private Context ctx;
    private PopupWindow popwindow;
    private View popview;

    /**
     * Chosen package count, starting at 0. Every listener writes it together with tv_num, so the
     * shown number and the posted number stay the same.
     */
    private int qty;

    public BuyPackageView(Context ctx, PackageItem item) {
        this.ctx = ctx;
        this.item = item;
        popview = View.inflate(ctx, R.layout.pop_add_package, null);
        popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets the popup react to outside touches and the back key on older
        // Android versions.
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//重要属性
        popwindow.setAnimationStyle(R.style.PopupAnimation);//设置动画
        popwindow.setTouchable(true);//设置可触摸
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        popview.findViewById(R.id.btn_window_close).setOnClickListener(this);
        popview.findViewById(R.id.view_tran).setOnClickListener(this);
        popview.findViewById(R.id.btn_add_car).setOnClickListener(this);

        // The image comes from the first SKU, so sku_list must hold at least one entry.
        ImageLoader.loadUrlSquare(ctx, (ImageView) popview.findViewById(R.id.iv_name), item.sku_list.get(0).img);
        ((TextView) popview.findViewById(R.id.tv_title)).setText(item.package_name);
        ((TextView) popview.findViewById(R.id.tv_price)).setText("¥" + FormatUtils.formatPrice(item.package_price));
        ((TextView) popview.findViewById(R.id.tv_stock)).setText("库存：" + item.getStock());

        final Button btn_reduce = popview.findViewById(R.id.btn_1);
        final Button btn_add = popview.findViewById(R.id.btn_2);
        final TextView tv_num = popview.findViewById(R.id.tv_num);
        // With qty at 0, + is enabled only when stock is positive, and - starts disabled.
        btn_add.setEnabled(qty < item.getStock());
        btn_reduce.setEnabled(qty > 0);
        tv_num.setText("" + qty);
        tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stock the number dialog is not opened at all.
                if (item.getStock() > 0) {
                    // The dialog accepts 0 to stock inclusive; e.g. with stock 5 it refuses 6 with
                    // a toast and passes 5 here.
                    new ChangeNumDialog(ctx, 0, item.getStock(), new ChangeNumDialog.ChangeNumListener() {
                        @Override
                        public void onNumInsert(int num) {
                            tv_num.setText(String.valueOf(num));
                            qty = num;
                            // Same button rule after every change: + stays on while below stock,
                            // and - stays on while above 0.
                            btn_add.setEnabled(num < item.getStock());
                            btn_reduce.setEnabled(num > 0);
                        }
                    }).show();
                }
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = qty + 1;
                // Catches + tapped when qty already equals stock; e.g. stock 3 and qty 3 give num
                // 4, so only a toast is shown.
                if (num > item.getStock()) {
                    ToastUtils.showShortToast("对不起库存不足");
                    return;
                }
                tv_num.setText(String.valueOf(num));
                qty = num;
                btn_add.setEnabled(num < item.getStock());
                btn_reduce.setEnabled(num > 0);
            }
        });
        btn_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = qty - 1;
                // The clamp keeps qty from going negative if - is tapped at 0.
                if (num < 0) {
                    num = 0;
                }
                tv_num.setText(String.valueOf(num));
                qty = num;
                btn_add.setEnabled(num < item.getStock());
                btn_reduce.setEnabled(num > 0);
            }
        });
    }

    private void addPackage() {
        // A zero count posts nothing and only shows a toast.
        if (qty == 0) {
            ToastUtils.showShortToast("请选择购买数量");
            return;
        }
        // bidata mirrors cars entry by entry and is final, so onSuccess can log the same SKUs
        // after the reply.
        final ArrayList<SkuView> bidata = new ArrayList<>();
        ArrayList<AddShopCarParams.AddShopCar> cars = new ArrayList<>();
        // Each SKU of the package gets the same qty; e.g. a package of 3 SKUs bought twice gives 3
        // cart lines, each with qty 2.
        for (final PackageSku sku : item.sku_list) {
            cars.add(new AddShopCarParams.AddShopCar(item.package_id, sku.goods_id, sku.sku_id, qty));
            bidata.add(new SkuView(sku.sku_id, sku.size, sku.p_price, qty));
        }
        AddShopCarParams params = new AddShopCarParams(cars);
        ((BaseActivity) ctx).showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                // Unless the reply reports correct, the popup stays open and nothing is logged.
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("加入购物车成功");
                    hide();
                    for (SkuView sku : bidata) {
                        // Parses the first six characters of the SKU id as the int argument, so
                        // these ids must start with six digits or this line throws.
                        BiClient.skuAdd(3, 1, Integer.parseInt(sku.id.substring(0, 6)), sku.id, sku.size, sku.price, sku.gid);
                    }
                }
            }
        });
    }

    public void hide() {
        // With the isShowing checks, repeated calls to hide() or show() do nothing extra.
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button and the view_tran view both only dismiss the popup.
            case R.id.btn_window_close:
            case R.id.view_tran:
                hide();
                break;
            case R.id.btn_add_car:
                addPackage();
                break;
        }
    }

    public void show() {
        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }
}
