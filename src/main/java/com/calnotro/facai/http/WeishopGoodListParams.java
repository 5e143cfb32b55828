/*
 * Builds a paged goods list request, sending the weishopId argument as CateId and the page as
 * Page.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = FdbParamsBuilder.class, path = "newapi/goods/goods_list")
public class WeishopGoodListParams extends RequestParams {

    public WeishopGoodListParams(int page, String weishopId) {
        addParameter("Page", page);
        addParameter("CateId", weishopId);
    }
}
