/*
 * Builds the seconds-kill details request for one goods id, which the constructor stores in a
 * field.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/activity/seconds_kill_details")
public class SeckillDetailParams extends RequestParams {
    /**
     * This public instance field carries the id, and xUtils adds it as a request parameter named
     * GoodsId.
     */
    public int GoodsId;

    public SeckillDetailParams(int goodsId) {
        GoodsId = goodsId;
    }
}
