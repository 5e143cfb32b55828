/*
 * Request for api/order/get_shopping_cart through CommonParamsBuilder, adding no parameters of its
 * own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/get_shopping_cart", builder = CommonParamsBuilder.class)
public class GetShopCarParams extends RequestParams {


    public GetShopCarParams() {
    }
}
