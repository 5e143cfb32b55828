/*
 * Request for api/order/get_shopping_cart_count through CommonParamsBuilder, adding no parameters
 * of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/get_shopping_cart_count", builder = CommonParamsBuilder.class)
public class GetShopCarNumParams extends RequestParams {

    public GetShopCarNumParams() {
    }
}
