/*
 * Request for api/index/index_goods_recommend through CommonParamsBuilder, adding no parameters of
 * its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/index/index_goods_recommend", builder = CommonParamsBuilder.class)
public class HomeGoodsParams extends RequestParams {

    public HomeGoodsParams() {
    }
}
