/*
 * Cancels one return order, identified by the rid string sent as the only parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 取消退货单
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/cancel_return_goods_order")
public class ReturnCancelParams extends RequestParams {
    public ReturnCancelParams(String rid) {
        addParameter("rid", rid);
    }
}
