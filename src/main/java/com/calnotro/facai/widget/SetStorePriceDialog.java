/*
 * Bottom dialog for adding a good's SKUs to the user's store at a chosen price. Four radio buttons
 * pick a multiplier of 1.5, 2 or 3 on each SKU's price, or a custom mode where the user types
 * every price. The list adapter holds the current mode and any typed text. On confirm, addGoods
 * reads each price from the adapter, writes it to the SKU's storePrice and posts the whole list.
 * Success refreshes a GoodDetailActivity host and can open sharing. setData must be called before
 * bindView, which builds the adapter from skus. onAttach supplies the Context used throughout.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.x;

public class SetStorePriceDialog extends BaseBottomDialog {
    private Context ctx;
    private ArrayList<DetailSku> skus;
    private ListView lv_setprice;
    private SetPriceAdapter adapter;
    /**
     * When false, bindView relabels the button and the title, and a successful add does not open
     * sharing.
     */
    private boolean needShare;

    /**
     * Reads the prices from the adapter, stores them on each SKU, and posts all SKUs to
     * the store.
     */
    private void addGoods() {
        for (int i = 0; i < skus.size(); i++) {
            DetailSku sku = skus.get(i);
            // The price text for SKU i comes from the adapter, so rows that are off screen count
            // too.
            double price = 0;
            try {
                // A blank or unparsable entry leaves price at 0, which the check below rejects.
                price = Double.parseDouble(adapter.getPriceText(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
            sku.storePrice = price;
            // Returns at the first SKU under 0.01 with a toast and makes no request; SKUs before
            // it already hold their new storePrice.
            if (sku.storePrice < 0.01) {
                ToastUtils.showShortToast("请设置价格");
                return;
            }
        }

        ((BaseActivity) ctx).showWait();
        WeiShopAddGoodParams params = new WeiShopAddGoodParams(true, skus);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<String> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<String>>() {
                }.getType());
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("加入店铺成功");
                    // The refresh, hide and share steps run only when the host is a
                    // GoodDetailActivity; any other host just gets the toast and the dialog stays
                    // open.
                    if (ctx instanceof GoodDetailActivity) {
                        ((GoodDetailActivity) ctx).initFdb(true);
                        hide();
                        if (needShare) {
                            ((GoodDetailActivity) ctx).toShare();
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity)ctx).hideWait();
            }
        });
    }

    @Override
    public void bindView(View view) {
        TextView btn_add = view.findViewById(R.id.btn_add);
        TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGoods();
            }
        });
        view.findViewById(R.id.view_tran).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // When needShare is true, the layout's own texts are left unchanged.
        if(!needShare){
            btn_add.setText("确认");
            tv_dialog_title.setText("加入商品到我的店铺");
        }
        lv_setprice = view.findViewById(R.id.lv_setprice);
        adapter = new SetPriceAdapter(ctx, skus);
        lv_setprice.setAdapter(adapter);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts, so the unchecked event from the previous
                // choice is ignored.
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.rb_rate150:
                            adapter.setRate(1.5f);
                            break;
                        case R.id.rb_rate200:
                            adapter.setRate(2.0f);
                            break;
                        case R.id.rb_rate300:
                            adapter.setRate(3.0f);
                            break;
                        // A rate of 0 falls below the adapter's 0.1 test and selects the editable
                        // custom mode. Every change also clears typed prices through setRate.
                        case R.id.rb_rate_diy:
                            adapter.setRate(0f);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        RadioButton rb_rate150 = view.findViewById(R.id.rb_rate150);
        RadioButton rb_rate200 = view.findViewById(R.id.rb_rate200);
        RadioButton rb_rate300 = view.findViewById(R.id.rb_rate300);
        RadioButton rb_rate_diy = view.findViewById(R.id.rb_rate_diy);
        rb_rate150.setOnCheckedChangeListener(listener);
        rb_rate200.setOnCheckedChangeListener(listener);
        rb_rate300.setOnCheckedChangeListener(listener);
        rb_rate_diy.setOnCheckedChangeListener(listener);
    }

    public void hide(){
        dismiss();
    }

    private static class SetPriceAdapter extends BaseAdapter {
        private ArrayList<DetailSku> skus;
        private Context ctx;
        /**
         * Starts at 1.5 before any radio button is checked.
         */
        private double rate;
        /**
         * Custom-mode text keyed by row position; it survives row re-creation and is cleared
         * whenever the rate changes.
         */
        private final SparseArray<String> typedPrices = new SparseArray<>();

        public SetPriceAdapter(Context ctx, ArrayList<DetailSku> skus) {
            this.ctx = ctx;
            this.skus = skus;
            this.rate = 1.5;
        }

        @Override
        public int getCount() {
            return skus == null ? 0 : skus.size();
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
            DetailSku sku = skus.get(position);
            // Rows are inflated fresh each time and convertView is ignored; typed prices are kept
            // in typedPrices and restored when the list redraws.
            View v = View.inflate(ctx, R.layout.item_setstoreprice, null);
            TextView tv_size = v.findViewById(R.id.tv_size);
            TextView tv_price = v.findViewById(R.id.tv_price);
            EditText et_price = v.findViewById(R.id.et_price);
            tv_size.setText(sku.SizeName);
            tv_price.setText(String.format("%.1f元", sku.Price));
            // Example: a Price of 12.0 at rate 1.5 shows a locked "18.0" and sets storePrice to
            // 18.0.
            if (rate > 0.1) {
                et_price.setText(String.format(Locale.US, "%.1f", sku.Price * rate));
                et_price.setEnabled(false);
                sku.storePrice=sku.Price * rate;
            } else {
                String typed = typedPrices.get(position);
                // The saved text is set before the watcher is attached, so restoring it does not
                // write back. storePrice is zeroed until addGoods fills it from the typed text.
                et_price.setText(typed == null ? "" : typed);
                et_price.setEnabled(true);
                sku.storePrice=0;
                final int pos = position;
                et_price.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Records every edit so getPriceText can answer for rows that are scrolled
                        // away or not yet inflated.
                        typedPrices.put(pos, s.toString());
                    }
                });
            }
            return v;
        }

        public void setRate(double rate) {
            this.rate = rate;
            // Switching modes discards custom entries: leaving custom for 2x and coming back
            // starts with empty fields.
            typedPrices.clear();
            notifyDataSetChanged();
        }

        public String getPriceText(int position) {
            if (rate > 0.1) {
                // Recomputed from Price rather than read from a view. Locale.US keeps a dot
                // decimal separator, which Double.parseDouble accepts.
                return String.format(Locale.US, "%.1f", skus.get(position).Price * rate);
            }
            String typed = typedPrices.get(position);
            // An untouched row returns an empty string, which makes parseDouble throw in addGoods,
            // so that price stays 0.
            return typed == null ? "" : typed;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_setstoreprice;
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // This Context is later cast to BaseActivity and GoodDetailActivity.
        this.ctx = context;
    }

    public void setData(ArrayList<DetailSku> skus,boolean needShare) {
        // Kept by reference; addGoods writes storePrice into the caller's own objects.
        this.skus = skus;
        this.needShare=needShare;
    }
}
