/*
 * Request for api/order/order_detail through CommonParamsBuilder; the given id string is sent as
 * orderId.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/order_detail", builder = CommonParamsBuilder.class)
public class GetOrderDetailParams extends RequestParams {


    public GetOrderDetailParams(String sysNo) {
        addParameter("orderId", sysNo);
    }
}
