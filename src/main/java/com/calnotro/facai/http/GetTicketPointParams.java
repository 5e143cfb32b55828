/*
 * Request for api/order/get_promotion_info through CommonParamsBuilder. The SKU list and the cart
 * id list each go out as one JSON array string, and PcdCode is always added.
 */
package com.calnotro.facai.http;

import android.text.TextUtils;

import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/get_promotion_info", builder = CommonParamsBuilder.class)
public class GetTicketPointParams extends RequestParams {

    public GetTicketPointParams(ArrayList<String> skus, ArrayList<Integer> cartIds, String pac, String trackingCode, String noyokeTrackingCode) {
        addParameter("CarSkus", GsonUtils.toJson(skus));
        addParameter("CartIds", GsonUtils.toJson(cartIds));
        addParameter("PcdCode", pac);
        // TextUtils.isEmpty is true for both null and an empty string, so each tracking code is
        // sent only when it has text.
        if(!TextUtils.isEmpty(trackingCode)) {
            addParameter("TrackingCode", trackingCode);
        }

        if(!TextUtils.isEmpty(noyokeTrackingCode)) {
            addParameter("NoyokeTrackingCode", noyokeTrackingCode);
        }
    }
}
