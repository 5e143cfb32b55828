/*
 * Shows a web page in a WebFragment under a title given by the caller, with an optional agree
 * button that only closes the screen. toThis packs the title, url and showAgree into the intent,
 * and onCreate reads them back.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The return terms page. When opened from the return form (showAgree true, the form has already
 * ticked its agreement box), an agree button at the bottom closes the page.
 */
@ContentView(R.layout.activity_returnagree)
public class ReturnAgreeActivity extends BaseActivity {
    @ViewInject(R.id.bt_agree)
    private Button bt_agree;

    public static void toThis(Context ctx, String title, String url, boolean showAgree) {
        Intent intent = new Intent(ctx, ReturnAgreeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("showAgree", showAgree);
        ctx.startActivity(intent);
    }

    /**
     * Tapping agree records nothing; it only finishes the screen.
     */
    @Event(R.id.bt_agree)
    private void agree(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle(getIntent().getStringExtra("title"));
        bt_agree.setVisibility(getIntent().getBooleanExtra("showAgree", false) ? View.VISIBLE : View.GONE);
        // On re-creation the fragment manager restores the existing WebFragment, so adding one
        // here again would stack a second page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_web, WebFragment.newInstance(getIntent().getStringExtra("url")))
                    .commit();
        }
    }
}
