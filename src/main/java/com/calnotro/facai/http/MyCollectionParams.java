/*
 * Uses the same two paging parameters as ComplainHistoryParams, "Page" and "Size", both from the
 * caller; no default size is applied.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 我的收藏: one page of the goods the user has collected (answered as MyCollectionResp).
 */
@HttpRequest(path = "api/customer/my_collection", builder = CommonParamsBuilder.class)
public class MyCollectionParams extends RequestParams {

    public MyCollectionParams(int page, int size) {
        addParameter("Page", page);
        addParameter("Size", size);
    }
}
