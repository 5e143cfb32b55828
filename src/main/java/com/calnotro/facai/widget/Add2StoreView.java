/*
 * Shows a full-screen, transparent dialog that lists a product in the user's shop. The dialog
 * offers an in-sale or out-of-sale choice and one price row for each size, then posts the choice
 * and the sizes to the server. The caller passes the size list to setSkus before the view is
 * created, because initView builds the rows from that list only once. Typing in a row writes the
 * parsed price straight into that size object, so the list that addGoods posts carries the edited
 * prices. On a correct reply the host detail screen is refreshed and the dialog closes.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;

import java.util.ArrayList;

import org.xutils.x;

public class Add2StoreView extends DialogFragment implements View.OnClickListener {
    /**
     * Sale state sent with the request; it starts true, so the in-sale option shows as checked
     * when the dialog opens.
     */
    private boolean isInSale = true;
    /**
     * This list is shared with the caller: each row's watcher sets storePrice on these same
     * objects rather than on copies.
     */
    private ArrayList<DetailSku> skus;
    /**
     * Host activity, captured in onAttach; addGoods casts it to BaseActivity, so the dialog must
     * be shown from such an activity.
     */
    private Context ctx;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.ctx = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pop_add_store, container);
        initView(root);
        Window window = getDialog().getWindow();
        // A transparent background and a match-parent size make the inflated layout fill the
        // screen instead of sitting in a framed dialog box.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    private void initView(View root){
        root.findViewById(R.id.view_tran).setOnClickListener(this);
        root.findViewById(R.id.btn_add).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        ImageView iv_insale = (ImageView) root.findViewById(R.id.iv_insale);
        ImageView iv_outsale = (ImageView) root.findViewById(R.id.iv_outsale);
        // The two icons act as a radio pair, and exactly one is checked, chosen from isInSale; the
        // click handlers below repeat this after flipping the flag.
        iv_insale.setImageResource(isInSale ? R.drawable.addstore_checked : R.drawable.addstore_uncheck);
        iv_outsale.setImageResource(isInSale ? R.drawable.addstore_uncheck : R.drawable.addstore_checked);
        root.findViewById(R.id.ll_insale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInSale = true;
                iv_insale.setImageResource(isInSale ? R.drawable.addstore_checked : R.drawable.addstore_uncheck);
                iv_outsale.setImageResource(isInSale ? R.drawable.addstore_uncheck : R.drawable.addstore_checked);
            }
        });
        root.findViewById(R.id.ll_outsale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInSale = false;
                iv_insale.setImageResource(isInSale ? R.drawable.addstore_checked : R.drawable.addstore_uncheck);
                iv_outsale.setImageResource(isInSale ? R.drawable.addstore_uncheck : R.drawable.addstore_checked);
            }
        });
        LinearLayout ll_addstore = (LinearLayout) root.findViewById(R.id.ll_addstore);
        // If no sizes were set, no price rows are built.
        if (skus != null && skus.size() > 0) {
            for (DetailSku sku : skus) {
                View item = View.inflate(ctx, R.layout.item_add_store, null);
                TextView tv_size = (TextView) item.findViewById(R.id.tv_size);
                EditText et_price = (EditText) item.findViewById(R.id.et_price);
                tv_size.setText(sku.SizeName);
                // The shop price appears only as a hint, so a row left untouched keeps whatever
                // storePrice the object already had.
                et_price.setHint(FormatUtils.formatPrice(sku.shopPrice));
                et_price.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        double storePrice;
                        // Any text that does not parse, including a field that was emptied, stores
                        // 0; for example "12.5" stores 12.5 and "" stores 0.
                        try {
                            storePrice = Double.parseDouble(s.toString());
                        } catch (Exception e) {
                            storePrice = 0;
                            e.printStackTrace();
                        }
                        sku.storePrice = storePrice;
                    }
                });
                ll_addstore.addView(item);
            }
        }
    }

    public void setSkus(ArrayList<DetailSku> skus) {
        // A null or empty list is ignored and any list set earlier is kept; call this before the
        // view is created, since initView builds the rows only once.
        if (skus != null && skus.size() > 0) {
            this.skus = skus;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the backdrop or the cancel button only dismisses the dialog.
            case R.id.view_tran:
            case R.id.btn_cancel:
                hide();
                break;
            case R.id.btn_add:
                addGoods();
                break;
            default:
                break;
        }
    }

    private void addGoods() {
        ((BaseActivity)ctx).showWait();
        // isInSale and the sizes, with their typed storePrice values, are read at the moment of
        // the tap, so the latest edits are sent.
        WeiShopAddGoodParams addGoodParams = new WeiShopAddGoodParams(isInSale, skus);
        x.http().post(addGoodParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                TypeToken<DataResp<String>> type = new TypeToken<DataResp<String>>() {
                };
                DataResp<String> dataResp = GsonUtils.fromJson(result, type.getType());
                // Only a correct reply shows the toast, refreshes the host and closes the dialog;
                // otherwise the dialog stays open so the user can try again.
                if (dataResp.isCorrect()) {
                    ToastUtils.showShortToast("加入店铺成功");
                    // The detail screen is refreshed only when the host is GoodDetailActivity;
                    // with any other host the dialog simply closes.
                    if (ctx instanceof GoodDetailActivity) {
                        ((GoodDetailActivity) ctx).initFdb(true);
                    }
                    hide();
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity)ctx).hideWait();
            }
        });
    }

    public void hide() {
        dismiss();
    }
}
