/*
 * Request for api/customer/receive_coupon_onekey through CommonParamsBuilder, adding no parameters
 * of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/receive_coupon_onekey", builder = CommonParamsBuilder.class)
public class GetTicketOneKeyParams extends RequestParams {


    public GetTicketOneKeyParams() {
    }
}
