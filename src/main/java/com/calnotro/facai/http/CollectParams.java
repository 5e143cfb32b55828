/*
 * Sends the good's id with a Type value that flips the current favourite state; for example, a
 * good already collected sends Type 0.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Toggles a good in the user's favourites: isCollect is the state before the click, so true
 * removes the good and false adds it.
 */
@HttpRequest(path = "api/customer/collect_goods", builder = CommonParamsBuilder.class)
public class CollectParams extends RequestParams {

    public CollectParams(int goodsId, boolean isCollect) {
        addParameter("GoodsId", goodsId);
        // 1 adds to the favourites, 0 removes
        addParameter("Type", isCollect ? 0 : 1);
    }
}
