/*
 * Keeps process-wide login state as a JSON UserModel cached on disk under the key "user", along
 * with cookie, share-data and push helpers, all as static methods any screen can call. isLoggedIn
 * parses that cache on every call, and isAudited, isDiscounted, getUserLevel and isSuperUser build
 * on it, so they report a user only after saveUser has run. logout clears cookies, the saved
 * password and the user cache, then sends the user to the login screen. onCreate initializes the
 * utility, HTTP and logging libraries that the static helpers rely on.
 */
package com.calnotro.facai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.calnotro.facai.activity.LoginActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.bean.ShareData;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.LogUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.squareup.otto.Bus;

import java.net.HttpCookie;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import cache.CacheManager;

public class App extends Application{
    /**
     * Otto event bus shared by the whole process; subscribers must register on this one instance
     * to receive posts.
     */
    public static final Bus bus = new Bus();
    /**
     * Cleared by logout once the stored state has been wiped.
     */
    public static boolean loggingOut = false;
    /**
     * Returns the audit flag, and shows the audit dialog only when the caller is MainActivity;
     * other contexts just get false with no UI.
     */
    public static boolean checkAudit(Context ctx){
        boolean ret = isAudited();
        if( !ret){
            if( ctx instanceof MainActivity){
                MainActivity mainActivity = (MainActivity) ctx;
                mainActivity.showAuditDialog();
            }
        }
        return ret;
    }

    /**
     * Returns the login state so callers can stop early; when logged out it also opens
     * LoginActivity from the given context.
     */
    public static boolean checkLogin(Context ctx) {
        boolean ret = isLoggedIn();
        if (!ret) {
            ctx.startActivity(new Intent(ctx, LoginActivity.class));
        }
        return ret;
    }


    /**
     * Clears both cookie stores: the xUtils database store used for HTTP requests, and the WebView
     * CookieManager's session cookies. CookieSyncManager.createInstance must run before
     * getInstance.
     */
    public static void clearCookies() {
        DbCookieStore.INSTANCE.removeAll();
        CookieSyncManager.createInstance(App.getApp());
        CookieSyncManager.getInstance().startSync();//第一次同步时作为同步的起始点
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }

    public static void clearUserCache() {
        CacheDiskStaticUtils.remove("user");
    }

    public static void initPush(Activity context) {
        // Push is on unless "push_switch" has been stored as false.
        boolean push = (Boolean)SpUtils.get("push_switch",true);
        if (push) {
            enablePush(context);
        }
    }

    public static void disablePush(Activity activity) {
    }

    public static void enablePush(Activity activity) {
    }

    public static void goToLogin(){
        Intent intent = new Intent(getApp(), LoginActivity.class);
        // NEW_TASK is needed because the application context, not an activity, starts this intent;
        // finishOtherActivities then closes every other screen so back cannot return to logged-in
        // pages.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApp().startActivity(intent);
        ActivityUtils.finishOtherActivities(LoginActivity.class);
    }

    public static Application getApp(){
        return Utils.getApp();
    }

    /**
     * Hint for restricted content: logged-in users are told it needs an audit, everyone else that
     * it needs a login.
     */
    public static String getVisibilityHint(){
        if( isLoggedIn()){
            return "审核后可看";
        }else{
            return "登录后可看";
        }
    }

    public static String getUsername() {
        String username = (String)SpUtils.get("username","");
        return username;
    }

    public static ShareData getShareData(){
        String shareStr = CacheDiskStaticUtils.getString("share");
        return GsonUtils.fromJson(shareStr,ShareData.class);
    }

    /**
     * Returns null when nothing is cached. Otherwise it deserializes a new object on every call,
     * so edits to the result are not kept unless passed back to saveUser.
     */
    public static UserModel getUserModel() {
        String userStr = CacheDiskStaticUtils.getString("user");
        if(!TextUtils.isEmpty(userStr)){
            UserModel user = GsonUtils.fromJson(userStr, UserModel.class);
            return user;
        }else{
            return null;
        }
    }

    /**
     * Logged-out users get level 0.
     */
    public static int getUserLevel(){
        if( isLoggedIn() ){
            return getUserModel().UserLevel;
        }else{
            return 0;
        }
    }

    public static void checkPush(Activity activity) {
        initPush(activity);
    }

    public static boolean isLoggedIn() {
        UserModel user = getUserModel();
        // A cached user whose SysNo is 0 or negative counts as logged out.
        return user!=null && user.SysNo>0;
    }

    public static boolean isAudited() {
        if ( isLoggedIn()) {
            return getUserModel().IsAudit;
        } else {
            return false;
        }
    }


    public static boolean isDiscounted(){
        if ( isLoggedIn()) {
            return getUserModel().IsDiscount;
        } else {
            return false;
        }
    }

    public static boolean isSuperUser(){
        return isLoggedIn() && App.getUserModel().UserLevel == 10;
    }

    /**
     * The password is overwritten with an empty string rather than removed, and "username" is left
     * in place. goToLogin runs last, after all state is cleared.
     */
    public static void logout() {
        clearCookies();
        SpUtils.put("password","");
        clearUserCache();
        loggingOut = false ;
        goToLogin();
    }


    public static void onStartup(){
    }

    public static void showNotOpened(){
        ToastUtils.showShortToast("暂未开通");
    }

    public static void saveShare(String shareStr){
        CacheDiskStaticUtils.put("share", shareStr);
    }

    public static void saveUser(UserModel user){
        // Removes the old entry before writing, so the cache holds only the latest user.
        clearUserCache();
        CacheDiskStaticUtils.put("user", GsonUtils.toJson(user) );
    }

    public static void syncCookies(){
        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();

        CookieSyncManager.createInstance(App.getApp());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        for (HttpCookie ck: cookies) {
            String str = String.format("%s=%s", ck.getName(),ck.getValue());
            str += String.format(";domain=%s",ck.getDomain());
            String url = String.format("http://%s/",ck.getDomain());
            cookieManager.setCookie(url, str + ";path=/");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first, because getApp() returns Utils.getApp().
        Utils.init(this);

        // Must run before any x.http() request made by the activities.
        x.Ext.init(this);
        x.Ext.setDebug(false);

        LogUtils.init(getApplicationContext());

        CrashUtils.init();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system trim level to the cache so it can release memory.
        CacheManager.get(this).trimMemory(level);
    }
}
