/*
 * Request for api/customer/get_unreceive_coupon_list through CommonParamsBuilder, sending Page and
 * Size exactly as the caller gives them.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/get_unreceive_coupon_list", builder = CommonParamsBuilder.class)
public class GetTicketDataParams extends RequestParams {


    public GetTicketDataParams(int page, int pageSize) {
        addParameter("Page", page);
        addParameter("Size", pageSize);
    }
}
