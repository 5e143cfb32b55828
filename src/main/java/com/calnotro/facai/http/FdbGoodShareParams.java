/*
 * Request for newapi/goods/getgoodsshareinfo through FdbParamsBuilder, sending the goods number as
 * goodsid.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/getgoodsshareinfo", builder = FdbParamsBuilder.class)
public class FdbGoodShareParams extends RequestParams {

    public FdbGoodShareParams(int goodNo) {
        addParameter("goodsid", goodNo);
    }
}
