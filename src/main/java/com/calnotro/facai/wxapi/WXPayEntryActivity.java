/*
 * Handles payment callbacks that the WeChat SDK delivers. The intent goes through handleIntent,
 * and a payment response is wrapped in PayResult and sent as a local broadcast for the pay screen.
 * The activity always finishes right after, so it never shows content of its own.
 */
package com.calnotro.facai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnotro.facai.activity.AbsPayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import broadcast.LocalBroadcaster;
import pay.PayResult;

/**
 * Receives WeChat's answer to a payment and passes it to the pay screen as the local broadcast
 * AbsPayActivity.WX_PAY_RESULT. WeChat starts it as PACKAGE.wxapi.WXPayEntryActivity (an alias in
 * the manifest).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeiXinUtil.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // As in onCreate, an intent the SDK cannot dispatch just closes the screen.
        if (!WeiXinUtil.getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored, and the screen still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(AbsPayActivity.WX_PAY_RESULT);
            // The result travels under the extra key "resp", which the receiving side has to read
            // with the same key.
            intent.putExtra("resp", new PayResult(resp));
            LocalBroadcaster.getInstance(this).send(intent);
        }
        finish();
    }
}
