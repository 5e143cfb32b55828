/*
 * Request for api/order/order_list through CommonParamsBuilder, sending the status as SearchType
 * and the page number, with the page size fixed at 10.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/order_list", builder = CommonParamsBuilder.class)
public class GetOrderListParams extends RequestParams {


    public GetOrderListParams(int status, int page) {
        addParameter("SearchType", status);
        addParameter("Page", page);
        addParameter("Size", 10);
    }
}
