/*
 * Handles callbacks that the WeChat SDK delivers to this activity. Each intent goes through
 * WeiXinUtil.getApi().handleIntent, which calls onReq or onResp. Sign-in answers become a login or
 * binding request to the backend, and share answers become a toast. The activity finishes at once,
 * except while a sign-in request is in flight, when the request's onFinished closes it. A
 * successful login or bind updates the stored user through App and posts UserChangedEvent on
 * App.bus.
 */
package com.calnotro.facai.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WxBindingParams;
import com.calnotro.facai.http.WxLoginParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import event.UserChangedEvent;

import org.xutils.x;

/**
 * Receives WeChat's answers to WeiXinUtil: a sign-in code (state "wx_login": signs in with it,
 * "wx_relate": binds WeChat to the logged-in user) or the outcome of a share. WeChat starts it as
 * PACKAGE.wxapi.WXEntryActivity (an alias in the manifest).
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent holds nothing the SDK can dispatch; there is
        // then nothing to wait for, so the screen closes.
        if (!WeiXinUtil.getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent when WeChat reuses this instance.
        setIntent(intent);
        if (!WeiXinUtil.getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            if (auth.errCode == BaseResp.ErrCode.ERR_OK) {
                // Any other state, null included, is treated as sign-in.
                if ("wx_relate".equals(auth.state)) {
                    bind(auth.code);
                } else {
                    login(auth.code);
                }
                // Returns without finish() so the activity stays alive for the wait dialog and the
                // HTTP callback, whose onFinished closes it.
                return;
            }
            // Only a failed sign-in reaches this line. Cancellation gets its own message, and
            // every other error code gets the generic one.
            ToastUtils.showShortToast(auth.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消" : "微信授权失败");
        } else if (resp instanceof SendMessageToWX.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showShortToast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showShortToast("分享已取消");
                    break;
                default:
                    ToastUtils.showShortToast("分享失败");
                    break;
            }
        }
        // Reached after a failed sign-in, after any share answer, and for any other response type.
        finish();
    }

    private void login(String code) {
        showWait();
        x.http().get(new WxLoginParams(code), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<UserModel> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<UserModel>>() {
                }.getType());
                // Nothing is saved or posted when the answer is not correct or carries no user.
                if (resp.isCorrect() && resp.data != null) {
                    App.saveUser(resp.data);
                    App.bus.post(new UserChangedEvent());
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after success and failure alike, so the wait dialog is always
                // removed and the screen closed.
                hideWait();
                finish();
            }
        });
    }

    private void bind(String code) {
        showWait();
        x.http().get(new WxBindingParams(code), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("绑定成功");
                    UserModel user = App.getUserModel();
                    if (user != null) {
                        // Marks the cached user as bound locally without fetching it again, so
                        // readers of App.getUserModel() see the change.
                        user.isBindingWx = true;
                        App.saveUser(user);
                    }
                    // Posted after any correct answer, even when no user is cached.
                    App.bus.post(new UserChangedEvent());
                }
            }

            @Override
            public void onFinished() {
                hideWait();
                finish();
            }
        });
    }
}
