/*
 * Builds the request for the return-goods order list, sending only the integer given to the
 * constructor, under the name identifying.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/return_goods_order_list")
public class ReturnListParams extends RequestParams {

    public ReturnListParams(int identifying) {
        addParameter("identifying", identifying);
    }
}
