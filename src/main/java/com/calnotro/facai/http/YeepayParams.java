/*
 * Builds the payment request for an order. The order serial number is sent as goodsName, the total
 * as orderAmount, and the wallet flag as useWallat, with 1 for true and 0 for false.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/order/yee_pay")
public class YeepayParams extends RequestParams {
    public YeepayParams(String orderid, String total, String order_sn, boolean most_use_wallet) {
        addParameter("orderId", orderid);
        addParameter("orderAmount", total);
        addParameter("goodsName", order_sn);
        addParameter("useWallat", most_use_wallet ? 1 : 0);
    }
}
