/*
 * Request for bargain/index through FdbParamsBuilder, sending the requested page number as p.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "bargain/index", builder = FdbParamsBuilder.class)
public class FdbGoodListParams extends RequestParams {

    public FdbGoodListParams(int p) {
        addParameter("p", p);
    }
}
