/*
 * Shows an intro screen whose add button finishes it and then opens FdbAddGoodActivity, so going
 * back from that screen skips this one.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_fdbopen)
public class FdbOpenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("新加商品");
    }

    @Event(R.id.toaddgoods)
    private void toaddgoods(View v) {
        finish();
        startActivity(new Intent(ctx, FdbAddGoodActivity.class));
    }
}
