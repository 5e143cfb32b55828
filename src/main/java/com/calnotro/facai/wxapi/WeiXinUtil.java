/*
 * Sends requests to the WeChat app through its SDK: sign-in, web page shares, mini program
 * launches and mini program shares. Every entry point builds a fresh IWXAPI with getApi, checks
 * that WeChat is installed (showing a toast otherwise) and sends one request. The answers arrive
 * later in WXEntryActivity. Share thumbnails are shrunk by thumb to the byte limit passed in, and
 * a mini program share may first load its card picture asynchronously.
 */
package com.calnotro.facai.wxapi;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.calnotro.facai.App;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import core.ApiUrls;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * WeChat sign-in, sharing and mini programs through the WeChat SDK, with the app id the server's
 * pay configuration put into ApiUrls.AppIdHolder. The answers come back to WXEntryActivity.
 */
public class WeiXinUtil {
    /**
     * Thumbnails WeChat accepts: at most 32 KB for links, 128 KB for mini programs.
     */
    private static final int THUMB_SIZE = 150;

    public static IWXAPI getApi() {
        // A new API object is created and registered on every call with the current
        // AppIdHolder.appId, so a value stored there later is picked up by the next call.
        IWXAPI api = WXAPIFactory.createWXAPI(App.getApp(), ApiUrls.AppIdHolder.appId, false);
        api.registerApp(ApiUrls.AppIdHolder.appId);
        return api;
    }

    public static boolean isWXinstall() {
        return getApi().isWXAppInstalled();
    }

    /**
     * state tells WXEntryActivity what the code is for: "wx_login" signs in, "wx_relate" binds the
     * WeChat account to the logged-in user.
     */
    public static void wxLogin(String state) {
        IWXAPI api = getApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns state unchanged in SendAuth.Resp.state, which is how WXEntryActivity
        // chooses between login and binding.
        req.state = state;
        api.sendReq(req);
    }

    /**
     * flag 0 shares to a chat, 1 to the moments; bit is the thumbnail or null.
     */
    public static void wechatShare(int flag, String url, String title, String des, Bitmap bit) {
        IWXAPI api = getApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还未安装微信客户端");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        if (bit != null) {
            // Links use the smaller 32 KB limit when thumb shrinks the picture.
            msg.thumbData = thumb(bit, 32 * 1024);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current milliseconds, which keeps
        // consecutive requests apart.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only 0 means a chat; every other flag value, not just 1, goes to the moments.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Opens the mini program whose original id is userName.
     */
    public static void wxMiniapp(String userName) {
        IWXAPI api = getApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast("您还未安装微信客户端");
            return;
        }
        // The install check comes first, so without WeChat the toast shows even for an empty id.
        // With WeChat installed, an empty id is dropped silently.
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // Always opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * Shares a mini program page to a chat; url is the page shown by old WeChat versions, pic the
     * address of the card image.
     */
    public static void wxMiniappShare(final String url, final String title, final String describe, String pic,
                                      final String userName, final String path) {
        if (!isWXinstall()) {
            ToastUtils.showShortToast("您还未安装微信客户端");
            return;
        }
        // Only a picture address starting with "http" (https included) is loaded. Anything else,
        // null included, is shared at once without a thumbnail.
        if (pic != null && pic.startsWith("http")) {
            x.image().loadDrawable(pic, ImageLoader.ImageOptionsHolder.OPTIONS_1_1, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    // A drawable that is not a BitmapDrawable yields no bitmap, and the share goes
                    // out without a thumbnail.
                    Bitmap bit = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                    sendMiniapp(url, title, describe, bit, userName, path);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed picture load still sends the share, only without a thumbnail.
                    sendMiniapp(url, title, describe, null, userName, path);
                }

                // A cancelled load sends nothing, so the share is dropped.
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            sendMiniapp(url, title, describe, null, userName, path);
        }
    }

    private static void sendMiniapp(String url, String title, String describe, Bitmap bit, String userName, String path) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = url;
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgram.userName = userName;
        miniProgram.path = path;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;
        msg.description = describe;
        if (bit != null) {
            msg.thumbData = thumb(bit, 128 * 1024);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        // Mini program cards go to chats only.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The API is fetched again here because this can run from the image callback, after
        // wxMiniappShare has returned.
        getApi().sendReq(req);
    }

    private static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }

    /**
     * Scales the picture down and lowers the JPEG quality until it fits in maxBytes.
     */
    private static byte[] thumb(Bitmap bit, int maxBytes) {
        // Always 150 x 150, so a picture that is not square is stretched.
        Bitmap scaled = Bitmap.createScaledBitmap(bit, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tries quality 90, 80 and so on down to 20. After the compress at 20, quality becomes 10
        // and the loop ends, so if even quality 20 exceeds maxBytes, that larger result is
        // returned as it is.
        int quality = 90;
        do {
            // reset drops the previous attempt, so only the bytes of the last compression remain.
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality > 10);
        // createScaledBitmap can return the input itself when no scaling is needed. That bitmap
        // belongs to the caller and must not be recycled.
        if (scaled != bit) {
            scaled.recycle();
        }
        return out.toByteArray();
    }
}
