/*
 * Removes one item from the return cart by its int id, sent as the only parameter of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 退货商品删除
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/delete_return_cart_goods")
public class ReturnGoodDeleteParams extends RequestParams {
    public ReturnGoodDeleteParams(int id) {
        addParameter("id", id);
    }
}
