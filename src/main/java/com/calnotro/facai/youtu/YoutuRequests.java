/*
 * Builds xUtils RequestParams for the OCR service and sends nothing itself. Each public builder
 * puts the app id and the base64 picture into a JSON body and passes it to build. build adds the
 * service path to the base address, attaches the headers and returns the params for the caller to
 * execute.
 */
package com.calnotro.facai.youtu;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import org.xutils.http.RequestParams;

import core.ApiUrls;

/**
 * Requests to the Youtu OCR service (ID cards, vehicles). It is an outside service: its address
 * and keys are settings, the system properties facai.youtu_url (default: BASE/youtu of
 * core.ApiUrls), facai.youtu_app_id, facai.youtu_secret_id and facai.youtu_secret_key. The body is
 * JSON with the picture as base64; with keys set, the Authorization header carries the signature
 * of YoutuImageUtils.buildRequest.
 */
public class YoutuRequests {
    public static final String PROP_URL = "facai.youtu_url";
    public static final String PROP_APP_ID = "facai.youtu_app_id";
    public static final String PROP_SECRET_ID = "facai.youtu_secret_id";
    public static final String PROP_SECRET_KEY = "facai.youtu_secret_key";
    /**
     * How long a signature stays valid, in seconds.
     */
    private static final long EXPIRE_SECONDS = 30 * 24 * 3600;

    /**
     * front true reads the portrait side of the card, false the emblem side.
     */
    public static RequestParams buildIdCardParams(String imageBase64, boolean front) {
        JsonObject body = new JsonObject();
        // An unset app id is sent as an empty string rather than left out of the body.
        body.addProperty("app_id", appId());
        body.addProperty("image", imageBase64);
        body.addProperty("card_type", front ? 0 : 1);
        return build("ocrapi/idcardocr", body);
    }

    public static RequestParams buildCarParams(String imageBase64) {
        JsonObject body = new JsonObject();
        body.addProperty("app_id", appId());
        body.addProperty("image", imageBase64);
        return build("carapi/carclassify", body);
    }

    private static RequestParams build(String path, JsonObject body) {
        RequestParams params = new RequestParams(baseUrl() + "/" + path);
        params.setAsJsonContent(true);
        params.setBodyContent(body.toString());
        params.addHeader("Content-Type", "text/json");
        StringBuffer sign = new StringBuffer();
        // Expiry is in Unix seconds: now plus 30 days, that is 30 × 24 × 3600 = 2,592,000 s.
        long expired = System.currentTimeMillis() / 1000 + EXPIRE_SECONDS;
        // buildRequest writes the signature into sign. The header is attached only when it returns
        // 0; otherwise the request goes out without Authorization.
        if (YoutuImageUtils.buildRequest(appId(), System.getProperty(PROP_SECRET_ID),
                System.getProperty(PROP_SECRET_KEY), expired, "", sign) == 0) {
            params.addHeader("Authorization", sign.toString());
        }
        return params;
    }

    private static String baseUrl() {
        String url = System.getProperty(PROP_URL);
        if (TextUtils.isEmpty(url)) {
            // With no property set, the service lives at the youtu path under the shop base.
            return ApiUrls.url("youtu");
        }
        // Trailing slashes are stripped so that build's "/" join gives exactly one: "a/b//"
        // becomes "a/b" and then "a/b/ocrapi/idcardocr".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String appId() {
        return System.getProperty(PROP_APP_ID, "");
    }
}
