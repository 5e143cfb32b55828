/*
 * Loads the detail of one return order, sending its rid as the only parameter of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 退货详情
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/return_goods_order_detail")
public class ReturnDetailParams extends RequestParams {

    public ReturnDetailParams(String rid) {
        addParameter("rid", rid);
    }
}
