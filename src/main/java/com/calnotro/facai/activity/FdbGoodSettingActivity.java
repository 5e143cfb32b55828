/*
 * Hosts a product list fragment under a fixed title. toThis stores a category id string in the
 * "goodid" extra; onCreate reads it back and passes it to FdbGoodSettingFragment.newInstance,
 * which is placed in fl_content.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_fdbgoodsetting)
public class FdbGoodSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("商品列表");
        String categoryId = getIntent().getStringExtra("goodid");
        // Adds the fragment on first create only; after re-creation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content,FdbGoodSettingFragment.newInstance(categoryId)).commit();
        }
    }

    public static void toThis(Context ctx,String categoryId){
        Intent intent = new Intent(ctx, FdbGoodSettingActivity.class);
        // The key must match the "goodid" extra read in onCreate, or the fragment receives null.
        intent.putExtra("goodid",categoryId);
        ctx.startActivity(intent);
    }
}
