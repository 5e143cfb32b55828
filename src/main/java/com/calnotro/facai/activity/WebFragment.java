/*
 * Hosts a WebView whose start address and title mode arrive as fragment arguments written by
 * newInstance and read back in onViewCreated. onViewCreated configures the view and attaches
 * clients that keep the progress bar in step with loading, pass non-http links to parseURL and can
 * push page titles into the host's header. It then syncs cookies and loads the address. The host
 * drives back navigation through canGoBack and goBack. The lifecycle overrides forward resume,
 * pause and teardown to the WebView, and pages reach the host through the JsBridge object.
 */
package com.calnotro.facai.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * A web page inside a fragment. The login cookies are copied to the WebView before the page loads,
 * links that are not http(s) go through parseURL, and with needSetTitle the page's own title
 * becomes the header title of the host screen.
 */
@ContentView(R.layout.fragment_web)
public class WebFragment extends BaseFragment {
    @ViewInject(R.id.wv_web)
    private WebView wv_web;
    @ViewInject(R.id.pb_web)
    private ProgressBar pb_web;

    /**
     * Start address from the arguments; getUrl falls back to it while the WebView has no address
     * of its own.
     */
    private String url;
    private boolean needSetTitle;

    public static WebFragment newInstance(String url) {
        return newInstance(url, false);
    }

    public static WebFragment newInstance(String url, boolean needSetTitle) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        // Keys must match those read in onViewCreated; arguments survive fragment re-creation,
        // unlike fields set in code.
        args.putString("url", url);
        args.putBoolean("needSetTitle", needSetTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a link outside a web page: http(s) in WebViewActivity, tel: in the dialer, and any
     * other scheme (weixin://, alipays://, ...) in the app that handles it. Returns false when
     * nothing could open it.
     */
    public static boolean parseURL(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebViewActivity.toThis(ctx, "", url);
            return true;
        }
        // tel: links only open the dialer with the number filled in and place no call; every other
        // scheme becomes a generic view intent, so a mailto: link goes to whichever app claims it.
        Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast("未找到可打开该链接的应用");
            return false;
        }
    }

    public boolean canGoBack() {
        return wv_web != null && wv_web.canGoBack();
    }

    public void goBack() {
        if (wv_web != null) {
            wv_web.goBack();
        }
    }

    public String getTitle() {
        return wv_web == null ? null : wv_web.getTitle();
    }

    public String getUrl() {
        // Prefers the WebView's current address, which follows redirects and in-page navigation;
        // before anything has loaded, it returns the start address.
        if (wv_web != null && !TextUtils.isEmpty(wv_web.getUrl())) {
            return wv_web.getUrl();
        }
        return url;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both fields keep their defaults (null and false) when the fragment was created without
        // newInstance.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            needSetTitle = args.getBoolean("needSetTitle", false);
        }

        WebSettings settings = wv_web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Exposed to pages as window.android; only JsBridge methods marked @JavascriptInterface
        // can be called.
        wv_web.addJavascriptInterface(new JsBridge(), "android");
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView follow http(s) links itself, so they stay in
                // this fragment instead of opening a new WebViewActivity as parseURL would.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                // Every other scheme is consumed here, so the WebView never tries to render it;
                // parseURL's result is ignored.
                parseURL(ctx, link);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                pb_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                pb_web.setVisibility(View.GONE);
            }
        });
        wv_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_web.setProgress(newProgress);
                // Hides the bar at 100 even if onPageFinished comes later, and shows it again when
                // a new load reports progress.
                pb_web.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are skipped, so the header is not blanked while a page has no title
                // yet.
                if (needSetTitle && ctx instanceof BaseActivity && !TextUtils.isEmpty(title)) {
                    ((BaseActivity) ctx).setHeadTitle(title);
                }
            }
        });

        // With no address, nothing would ever report progress and the bar would stay visible.
        if (TextUtils.isEmpty(url)) {
            pb_web.setVisibility(View.GONE);
            return;
        }
        // The pages belong to the shop, so they see the same session as the app's requests.
        App.syncCookies();
        wv_web.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wv_web != null) wv_web.onResume();
    }

    @Override
    public void onPause() {
        if (wv_web != null) wv_web.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (wv_web != null) {
            // The clients are cleared before destroy, so a late callback cannot touch pb_web or
            // the host once the view is gone.
            wv_web.stopLoading();
            wv_web.setWebChromeClient(null);
            wv_web.setWebViewClient(null);
            wv_web.destroy();
        }
        super.onDestroyView();
    }

    /**
     * The call a page may make as window.android.signOver(); it runs on the UI thread.
     */
    private class JsBridge {
        /**
         * The contract page reports that signing is done.
         */
        @JavascriptInterface
        public void signOver() {
            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to the host's UI thread.
            runOnHost(new Runnable() {
                @Override
                public void run() {
                    // A contract screen handles signing itself; any other activity host is simply
                    // closed.
                    if (ctx instanceof P2PContractActivity) {
                        ((P2PContractActivity) ctx).signOver();
                    } else if (ctx instanceof android.app.Activity) {
                        ((android.app.Activity) ctx).finish();
                    }
                }
            });
        }

        private void runOnHost(Runnable r) {
            // Without an activity host, the call is dropped.
            if (ctx instanceof android.app.Activity) {
                ((android.app.Activity) ctx).runOnUiThread(r);
            }
        }
    }
}
