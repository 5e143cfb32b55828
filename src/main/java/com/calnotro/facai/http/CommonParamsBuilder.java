/*
 * Plugs into the xUtils request pipeline. buildUri picks the address, buildParams adds the shared
 * fields, and buildSign stamps a timestamp and a signature over the parameters present when it
 * runs. hasParam and collect look at both query and body parameters, so a value a request class
 * set itself is never replaced by the shared one.
 */
package com.calnotro.facai.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.UserModel;

import core.ApiUrls;
import core.AppInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

/**
 * Builder of the shop's requests (@HttpRequest(path = "api/...", builder =
 * CommonParamsBuilder.class)): the path is joined to the base URL of core.ApiUrls, every request
 * carries the client's platform and app version plus the user id once logged in (the session
 * itself travels in the cookie the login answer set), and last a timestamp and a signature made
 * with getKey().
 *
 * Signature: all plain parameters (text, numbers, booleans; files are left out) except "sign",
 * sorted by name, written as name=value joined by '&', then "&key=" + getKey(); the upper-case
 * hex MD5 of that text (UTF-8) is sent as "sign". When @HttpRequest names signs, only those
 * parameters (and the timestamp) are signed.
 */
public class CommonParamsBuilder extends DefaultParamsBuilder {

    /**
     * System property holding the signing key; without it DEFAULT_KEY is used.
     */
    public static final String PROP_SIGN_KEY = "facai.sign_key";
    public static final String DEFAULT_KEY = "SIGN_KEY_PLACEHOLDER";

    /**
     * The key the signature is made with; FdbParamsBuilder signs with its own key.
     */
    protected String getKey() {
        // The property is read on every signing, so a value set at run time applies from the next
        // request.
        return System.getProperty(PROP_SIGN_KEY, DEFAULT_KEY);
    }

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
        // A request naming its own host keeps it; every other path goes to the shop's base URL.
        String host = httpRequest.host();
        if (TextUtils.isEmpty(host)) {
            return ApiUrls.url(httpRequest.path());
        }
        String path = httpRequest.path();
        // Slashes are trimmed on both sides so that exactly one joins them; for example, host "h/"
        // and path "/api/x" give "h/api/x".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/" + path;
    }

    @Override
    public void buildParams(RequestParams params) {
        // "app_version", not "version": P2PAddressParams sends a "version" of its own.
        if (!hasParam(params, "platform")) {
            // Added only when the request class has not set its own value, so a class may override
            // platform, app_version or uid.
            params.addParameter("platform", "android");
        }
        if (!hasParam(params, "app_version")) {
            params.addParameter("app_version", AppInfo.getVersionName());
        }
        UserModel user = App.getUserModel();
        // Without a logged-in user no uid is added.
        if (user != null && user.SysNo > 0 && !hasParam(params, "uid")) {
            params.addParameter("uid", user.SysNo);
        }
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) {
        // Any earlier sign is dropped first, so a request signed twice carries a single sign
        // parameter.
        params.removeParameter("sign");
        // The timestamp is in whole seconds since the epoch. It replaces any earlier one, so the
        // signed value and the sent value are the same single parameter.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        params.removeParameter("timestamp");
        params.addParameter("timestamp", timestamp);
        params.addParameter("sign", sign(collect(params), signs, getKey()));
    }

    /**
     * Signature of the given parameters with key, as described on the class.
     */
    public static String sign(List<KeyValue> values, String[] signs, String key) {
        // A null or empty signs array means every plain parameter is signed.
        List<String> only = signs == null || signs.length == 0 ? null : Arrays.asList(signs);
        List<String> pairs = new ArrayList<>();
        for (KeyValue kv : values) {
            // Null keys, non-plain values such as files, and sign itself never enter the signed
            // text.
            if (kv.key == null || "sign".equals(kv.key) || !isPlain(kv.value)) {
                continue;
            }
            // The timestamp is always kept, even when signs does not list it.
            if (only != null && !only.contains(kv.key) && !"timestamp".equals(kv.key)) {
                continue;
            }
            // Duplicate names each give their own pair, and all of them are signed.
            pairs.add(kv.key + "=" + kv.getValueStrOrEmpty());
        }
        // Sorting is on the whole name=value text; for example, "uid=5", "platform=android" and
        // "app_version=2" become app_version=2, platform=android, uid=5.
        Collections.sort(pairs);
        StringBuilder text = new StringBuilder();
        for (String pair : pairs) {
            // The '&' goes only between pairs, so with no pairs at all the text starts directly
            // with "&key=".
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(pair);
        }
        text.append("&key=").append(key == null ? "" : key);
        return EncryptUtils.encryptMD5ToString(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<KeyValue> collect(RequestParams params) {
        List<KeyValue> all = new ArrayList<>();
        // Either list may be null. Query parameters come first, but that order does not matter
        // once sign sorts them.
        List<KeyValue> query = params.getQueryStringParams();
        if (query != null) {
            all.addAll(query);
        }
        List<KeyValue> body = params.getBodyParams();
        if (body != null) {
            all.addAll(body);
        }
        return all;
    }

    private static boolean hasParam(RequestParams params, String name) {
        // Builds a fresh combined list on each call, so every check walks all the parameters
        // again.
        for (KeyValue kv : collect(params)) {
            if (name.equals(kv.key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlain(Object value) {
        // Character counts as plain text too; anything else, such as a File or a byte array, stays
        // out of the signature.
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character;
    }
}
