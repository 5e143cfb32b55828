/*
 * Request for api/goods/goods_category_list through CommonParamsBuilder, adding no parameters of
 * its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/goods_category_list", builder = CommonParamsBuilder.class)
public class FindGoodParams extends RequestParams {

    public FindGoodParams() {
    }
}
