/*
 * Request for api/order/ordercar_create through CommonParamsBuilder, with no parameters added
 * here.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/ordercar_create", builder = CommonParamsBuilder.class)
public class MarqueeParams extends RequestParams {


    public MarqueeParams() {
    }
}
