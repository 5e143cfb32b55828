/*
 * Request for weishop/getshopurl through FdbParamsBuilder; it adds no parameters beyond the
 * builder's.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "weishop/getshopurl", builder = FdbParamsBuilder.class)
public class FdbShopUrlParams extends RequestParams {

    public FdbShopUrlParams() {

    }
}
