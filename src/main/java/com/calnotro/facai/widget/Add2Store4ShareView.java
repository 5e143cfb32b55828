/*
 * A full-screen dialog fragment that lists each size of a product with a price field, then lists
 * the product in the user's store and continues to sharing. setSkus must be called before the
 * dialog is shown, because onCreateView builds one row per size from the list and toShare later
 * sends the stored good id. Typing in a row writes the price into that size object, and addGoods
 * posts the whole list. On a correct reply, toShare requests share data, closes this dialog,
 * refreshes GoodDetailActivity when that is the host, and opens FdbShareView. The host activity
 * must be a BaseActivity, because the wait dialog and fragment manager are reached through that
 * cast.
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
import com.calnotro.facai.bean.FdbGoodShare;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbStoreShareParams;
import com.calnotro.facai.http.WeiShopAddGoodParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;

import java.util.ArrayList;

import org.xutils.x;

public class Add2Store4ShareView extends DialogFragment implements View.OnClickListener {

    /**
     * The same list objects are edited by the price watchers and then sent in the add request, so
     * edits reach the request without copying.
     */
    private ArrayList<DetailSku> skus;
    /**
     * Set in onAttach, before onCreateView runs, and used for inflating rows, the wait dialog and
     * fragment lookup.
     */
    private Context ctx;
    private int goodId;

    /**
     * A null or empty list leaves the container empty, but the add button is still wired.
     */
    private void initView(View contentView) {
        contentView.findViewById(R.id.view_tran).setOnClickListener(this);
        contentView.findViewById(R.id.btn_add).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        if (skus != null && skus.size() > 0) {
            LinearLayout ll_addstore = contentView.findViewById(R.id.ll_addstore);
            for (DetailSku sku : skus) {
                View view = View.inflate(ctx, R.layout.item_add_store, null);
                TextView tv_size = view.findViewById(R.id.tv_size);
                EditText et_price = view.findViewById(R.id.et_price);
                tv_size.setText(sku.SizeName);
                // The hint shows the size's shop price with two decimals as a suggestion; an
                // untouched field leaves storePrice unchanged.
                et_price.setHint(FormatUtils.formatPrice(sku.shopPrice));
                et_price.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        double price;
                        try {
                            // Empty or non-numeric text, such as while the field is being cleared,
                            // sets the store price to 0 instead of failing.
                            price = Double.parseDouble(s.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            price = 0;
                        }
                        sku.storePrice = price;
                    }
                });
                ll_addstore.addView(view);
            }
        }
    }

    /**
     * 立即添加到店铺，之后推广
     */
    private void addGoods() {
        ((BaseActivity) ctx).showWait();
        // The list sent here already holds any store prices typed into the rows.
        WeiShopAddGoodParams params = new WeiShopAddGoodParams(true, skus);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // A TypeToken supplies the full generic type, so Gson can build DataResp with a
                // String payload.
                DataResp<String> resp = (DataResp<String>) GsonUtils.fromJson(result, new TypeToken<DataResp<String>>() {
                }.getType());
                if (resp.isCorrect()) {
                    // Sharing starts only after the add succeeds, so the two requests always run
                    // in this order.
                    toShare();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The deprecated Activity overload is used to capture the host for later casts to
        // BaseActivity.
        ctx = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area, so the layout sets the full look.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_add_store_share, container);
        initView(view);
        // getDialog() is available here because DialogFragment creates the dialog before
        // onCreateView runs.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both -1 values mean MATCH_PARENT, so the transparent window covers the screen and
        // view_tran can catch taps outside the panel.
        window.setLayout(-1, -1);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Tapping the transparent backdrop or cancel closes the dialog; the add button starts the
        // two-step request chain.
        switch (v.getId()) {
            case R.id.view_tran:
            case R.id.btn_cancel:
                hide();
                break;
            case R.id.btn_add://  立即上架 => 再 toShare
                addGoods();
                break;
        }
    }

    /**
     * 分享之前的配置
     */
    private void toShare() {
        ((BaseActivity) ctx).showWait();
        // Uses the good id stored by setSkus; if setSkus was never called this stays 0.
        FdbStoreShareParams params = new FdbStoreShareParams(goodId);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<FdbGoodShare> resp = (DataResp<FdbGoodShare>) GsonUtils.fromJson(result, new TypeToken<DataResp<FdbGoodShare>>() {
                }.getType());
                // A reply that is correct but has no data is ignored, and the dialog stays open.
                if (resp.isCorrect() && resp.data != null) {
                    hide();
                    // Lets the product screen refresh its state with true before the share dialog
                    // appears.
                    if (ctx instanceof GoodDetailActivity) {
                        ((GoodDetailActivity) ctx).initFdb(true);
                    }
                    FdbShareView dialog = new FdbShareView();
                    // The share dialog receives the link, title, description and picture from the
                    // reply.
                    dialog.setData(resp.data.url, resp.data.title, resp.data.describe, resp.data.pic);
                    dialog.show(((BaseActivity) ctx).getSupportFragmentManager(), "FdbShareView");
                }
            }
        });
    }

    public void hide() {
        dismiss();
    }

    /**
     * Must be called before showing, because the rows are built from skus in onCreateView.
     */
    public void setSkus(int gid, ArrayList<DetailSku> skus) {
        this.goodId = gid;
        this.skus = skus;
    }
}
