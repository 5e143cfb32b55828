/*
 * Shows a web page on its own screen. toThis packs the title and address into the intent. onCreate
 * sets the header and attaches a WebFragment, which follows page titles when no title was given.
 * Back presses walk the page history before the screen closes.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * A web page under the shared header. An empty title lets the page's own title fill the header;
 * back steps through the page history before it closes the screen.
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {
    private WebFragment web;

    public static void toThis(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // A context that is not an activity needs a new task to start one.
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        setHeadTitle(title);
        // After a re-creation the fragment manager has already put the page back.
        web = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.fl_web);
        if (web == null) {
            // An empty or null title, such as the "" that parseURL passes, lets the fragment
            // replace the header with each page title.
            web = WebFragment.newInstance(url, TextUtils.isEmpty(title));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_web, web).commit();
        }
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Each press steps one page back; the screen closes only once the history is empty.
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
