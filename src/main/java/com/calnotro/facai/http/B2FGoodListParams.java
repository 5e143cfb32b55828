/*
 * Asks for one page of a fixed PAGE_SIZE items; only the page number comes from the caller.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * One page of gathering (B2F) goods, answered as B2FGoodListResp.
 */
@HttpRequest(path = "api/b2f/b2f_list", builder = CommonParamsBuilder.class)
public class B2FGoodListParams extends RequestParams {

    public static final int PAGE_SIZE = 20;

    public B2FGoodListParams(int page) {
        addParameter("Page", page);
        addParameter("Size", PAGE_SIZE);
    }
}
