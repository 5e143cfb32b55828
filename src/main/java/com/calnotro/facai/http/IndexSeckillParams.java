/*
 * Request for api/index/index_second_kill through CommonParamsBuilder, adding no parameters of its
 * own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/index/index_second_kill", builder = CommonParamsBuilder.class)
public class IndexSeckillParams extends RequestParams {

    public IndexSeckillParams() {
    }
}
