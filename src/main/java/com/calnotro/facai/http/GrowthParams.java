/*
 * Request for Api/Customer/isStartgrowth.html through CommonParamsBuilder, adding no parameters of
 * its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "Api/Customer/isStartgrowth.html", builder = CommonParamsBuilder.class)
public class GrowthParams extends RequestParams {
    public GrowthParams() {
    }

}
