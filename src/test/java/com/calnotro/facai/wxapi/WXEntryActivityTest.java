/*
 * Feeds WeChat sign-in answers into WXEntryActivity through the SDK's send path. answer() packs a
 * SendAuth.Resp into a bundle and sends it with MMessageActV2, takes the activity start this
 * records and builds WXEntryActivity from it. It then waits until that activity finishes and all
 * calls are answered. One test logs in with a bound WeChat account and expects the login screen to
 * move on to the main screen. The other sees an unbound account refused, logs in by phone, binds
 * through the main screen's prompt, then logs in by WeChat.
 */
package com.calnotro.facai.wxapi;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.idleUntilAnswered;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.widget.BindingADView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat login from the login screen, and binding from the main screen's prompt. WeChat is not
 * installed here, so the test hands WXEntryActivity WeChat's answer (a sign-in code for WeChat
 * account o_wx_901 or o_wx_902 of seed_account.json) the way WeChat's SDK delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Delivers WeChat's sign-in answer (state as WeiXinUtil.wxLogin asked) and waits until
     * WXEntryActivity is done and the app's calls are answered: a screen that finishes it early
     * (App.goToLogin on an answer of 1403) does not end the sign-in call.
     */
    private static WXEntryActivity answer(String state, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        // toBundle writes code and state under the SDK's keys, so WXEntryActivity reads them back
        // as it would a real answer.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=";
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity(); // the one started last
        // The component is built from the target package name, so it must be that package followed
        // by .wxapi.WXEntryActivity.
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", intent.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // isFinishing turns true once WXEntryActivity has called finish() after handling the
        // answer.
        assertTrue(idleUntil(entry::isFinishing));
        assertTrue(idleUntilAnswered());
        return entry;
    }

    @Test
    public void boundWeChatLogsInToTheMainScreen() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        screen.get().findViewById(R.id.iv_wx).performClick();
        // Without WeChat the tap only toasts, and the answer below plays the part of WeChat's
        // reply with state wx_login.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        answer("wx_login", "o_wx_901.1");
        assertTrue(idleUntil(() -> App.isLoggedIn() && "13700000901".equals(App.getUserModel().mobile)));
        // The login screen is paused and resumed as if coming back from WeChat. After that it must
        // be finishing and must have started MainActivity.
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
        Intent next = Shadows.shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unboundWeChatIsBoundAfterPhoneLoginThenLogsIn() throws Exception {
        answer("wx_login", "o_wx_902.1");
        assertEquals("该微信尚未绑定账号，请用手机号登录后绑定微信", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isLoggedIn());

        login("13700000902", "123456");
        // The main screen asks a user without WeChat to bind it; its bind view asks WeChat to sign in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("BindingADView") != null));
        // Tapped once the main screen has loaded: its login status, asked before the binding, would
        // else come back after it and save the user as not bound.
        assertTrue(idleUntilAnswered());
        BindingADView prompt = (BindingADView) main.getSupportFragmentManager().findFragmentByTag("BindingADView");
        prompt.getView().findViewById(R.id.view_tobinning).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The state wx_relate makes this code bind WeChat to the phone account already logged in,
        // instead of logging in.
        answer("wx_relate", "o_wx_902.2");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(App.getUserModel().isBindingWx);

        // Logged out here without App.logout's trip to the login screen, whose auto-login (with
        // the account an earlier test saved) would race this sign-in.
        App.clearCookies();
        App.clearUserCache();
        assertFalse(App.isLoggedIn());
        // Each answer uses its own code: .1 was refused as unbound, .2 bound the account, and .3
        // now logs in.
        answer("wx_login", "o_wx_902.3");
        assertTrue(idleUntil(() -> App.isLoggedIn() && "13700000902".equals(App.getUserModel().mobile)));
    }
}
