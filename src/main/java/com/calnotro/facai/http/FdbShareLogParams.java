/*
 * Request for weishop/report/sharelog through FdbParamsBuilder, sending type 2 when isApp is true
 * and 1 otherwise, plus goods_id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "weishop/report/sharelog", builder = FdbParamsBuilder.class)
public class FdbShareLogParams extends RequestParams {

    public FdbShareLogParams(boolean isApp, int goodId) {
        addParameter("type", isApp ? 2 : 1);
        addParameter("goods_id", goodId);
    }
}
