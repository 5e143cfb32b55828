/*
 * Loads a url into a WebFragment, and the header's right button opens a ShareView with the link,
 * title, text and picture. The share fields come from the intent extras or, when no url extra is
 * given, from App.getShareData. If the share link or title is empty, the page's own url and title
 * at the moment of sharing are used instead. Back steps through the web history before leaving the
 * screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.ShareData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.widget.ShareView;

import org.xutils.view.annotation.ContentView;

/**
 * A shop page with a share button in the header. The shared link, title, text and picture are the
 * ones passed in; with only a page url the page itself (its current url and title) is shared.
 * Started with no extras it shows the app's share data saved by App.saveShare.
 */
@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {
    /**
     * Set in onCreate from either the restored fragment or a new one; onRightClick and
     * onBackPressed both read it.
     */
    private WebFragment web;
    private String shareUrl;
    private String shareTitle;
    private String shareDes;
    private String sharePic;

    public static void toThis(Context ctx, String url) {
        Intent intent = new Intent(ctx, ShareActivity.class);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    public static void toThis(Context ctx, String url, String shareUrl, String title, String describe, String pic) {
        Intent intent = new Intent(ctx, ShareActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("title", title);
        intent.putExtra("describe", describe);
        intent.putExtra("pic", pic);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        shareUrl = intent.getStringExtra("shareUrl");
        shareTitle = intent.getStringExtra("title");
        shareDes = intent.getStringExtra("describe");
        sharePic = intent.getStringExtra("pic");
        // With no saved share data either, url stays null and the fragment is created with null.
        if (url == null) {
            ShareData share = App.getShareData();
            if (share != null) {
                url = share.link;
                shareUrl = share.link;
                shareTitle = share.title;
                shareDes = share.des;
                sharePic = share.img;
            }
        }
        setHeadTitle(shareTitle);
        setRightText("分享");
        // After a re-creation the fragment manager has already put the page back.
        web = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.fl_web);
        // Only when nothing was restored is a fresh page created, so a rotation does not reload
        // the page or lose its history.
        if (web == null) {
            web = WebFragment.newInstance(url, TextUtils.isEmpty(shareTitle));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_web, web).commit();
        }
    }

    @Override
    public void onRightClick(View v) {
        // The one-argument toThis leaves shareUrl and the title null, so the page's current url
        // and title are shared, including any navigation done inside the page.
        String url = TextUtils.isEmpty(shareUrl) ? web.getUrl() : shareUrl;
        String title = TextUtils.isEmpty(shareTitle) ? web.getTitle() : shareTitle;
        ShareView view = new ShareView(ctx);
        view.setData(url, title, shareDes, sharePic);
        view.show();
    }

    @Override
    public void onBackClick(View view) {
        // The header's back button follows the same rule as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
