/*
 * Request for weishop/getshopinfo through FdbParamsBuilder; it adds no parameters beyond the
 * builder's.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "weishop/getshopinfo", builder = FdbParamsBuilder.class)
public class FdbShopInfoParams extends RequestParams {

    public FdbShopInfoParams() {
    }
}
