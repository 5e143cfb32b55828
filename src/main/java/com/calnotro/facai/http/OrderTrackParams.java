/*
 * Asks the order-track endpoint for one order's tracking data, sending the order ID as the single
 * orderId parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/order/order_track")
public class OrderTrackParams extends RequestParams {
    public OrderTrackParams(String orderId) {
        addParameter("orderId", orderId);
    }
}
