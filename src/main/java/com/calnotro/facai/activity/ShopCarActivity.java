/*
 * Hosts the cart fragment and makes the header's right button either delete the checked lines or
 * jump to browsing goods. Which one depends on the last emptiness report from the fragment.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 购物车: hosts ShopCarFragment as a screen of its own, outside the main tabs. The cart tab of
 * MainActivity, the footer, MainActivity.toThis(ctx, 3) and the buy panels all open it.
 * ShopCarFragment reports after each load whether the cart is empty (showEmpty); an empty cart
 * offers the "找货" shortcut in the head, a filled one "删除" for the checked lines.
 */
@ContentView(R.layout.activity_shopcar)
public class ShopCarActivity extends BaseActivity {

    private ShopCarFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("购物车");
        // Hidden until the first load says the cart is empty.
        setRightText("");
        // After re-creation the fragment manager has already restored the fragment, so it is
        // looked up here instead of being replaced.
        if (savedInstanceState == null) {
            fragment = new ShopCarFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_shopcar, fragment)
                    .commit();
        } else {
            fragment = (ShopCarFragment) getSupportFragmentManager().findFragmentById(R.id.fl_shopcar);
        }
    }

    /**
     * Called by ShopCarFragment after every cart load.
     */
    public void showEmpty(boolean empty) {
        this.empty = empty;
        setRightText(empty ? "找货" : "删除");
    }

    /**
     * false until the first report, so a tap before any load goes to cartDelete.
     */
    private boolean empty;

    @Override
    public void onRightClick(View view) {
        if (!empty) {
            // Deletion is left to the fragment; this screen only passes the tap on.
            fragment.cartDelete();
            return;
        }
        // Same target as the "找货" buttons of the other shop screens.
        MainActivity.toThis(ctx, 2);
        finish();
    }
}
