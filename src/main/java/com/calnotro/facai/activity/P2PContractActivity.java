/*
 * Hosts a WebFragment that shows a contract page. When the page is done, it posts
 * ContractCloseEvent on the app bus and opens PayP2PSuccessActivity with the loan details passed
 * through from toThis. The details travel as intent extras and are read in onCreate. When isXiMu
 * is true, the hand-off happens inside finish(), so any way of closing the screen triggers it;
 * otherwise it happens only through signOver.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.common.BaseActivity;

import event.ContractCloseEvent;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_webview)
public class P2PContractActivity extends BaseActivity {

    private WebFragment web;
    /**
     * Set to true when no title extra was given, and passed to WebFragment.newInstance along with
     * the url.
     */
    private boolean needSetTitle = false;
    private int loan;
    private String days;
    private String money;
    private String inte;
    private String order;
    private boolean isXiMu;


    public static void toThis(Context context, int loan, String title, String url, String days, String money, String inte, String order, boolean isXiMu) {
        Intent intent = new Intent(context, P2PContractActivity.class);
        intent.putExtra("loan", loan);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("days", days);
        intent.putExtra("money", money);
        intent.putExtra("inte", inte);
        intent.putExtra("order", order);
        intent.putExtra("isXiMu", isXiMu);
        context.startActivity(intent);
    }
    @Override
    public void onBackClick(View view) {
        super.onBackClick(view);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing a XiMu contract by any route, back included, sends the event and opens the
        // success page.
        if (isXiMu) {
            App.bus.post(new ContractCloseEvent());
            PayP2PSuccessActivity.toThis(ctx,loan,days,money,inte,order);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // loan defaults to 0 and isXiMu to false when the extras are missing.
        loan = getIntent().getIntExtra("loan",0);
        days = getIntent().getStringExtra("days");
        money = getIntent().getStringExtra("money");
        inte = getIntent().getStringExtra("inte");
        order = getIntent().getStringExtra("order");
        isXiMu = getIntent().getBooleanExtra("isXiMu",false);

        if (!TextUtils.isEmpty(title)) {
            super.setHeadTitle(title);
        } else {
            needSetTitle = true;
        }
        web = WebFragment.newInstance(url, needSetTitle);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the earlier one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_web, web).commit();
        }

    }

    /**
     * 签署完成：关闭页面并跳转到支付成功页
     */
    public void signOver() {
        // finish() runs first; for XiMu it has already done the hand-off, and the check below
        // keeps it from being sent a second time.
        finish();
        // For XiMu, finish() has already posted the event and opened the success page.
        if (!isXiMu) {
            App.bus.post(new ContractCloseEvent());
            PayP2PSuccessActivity.toThis(ctx,loan,days,money,inte,order);
        }
    }

}
