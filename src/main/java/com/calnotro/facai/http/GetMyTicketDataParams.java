/*
 * Request for api/customer/get_coupon_list through CommonParamsBuilder, sending the coupon status
 * with the caller's page number and page size.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/get_coupon_list", builder = CommonParamsBuilder.class)
public class GetMyTicketDataParams extends RequestParams {


    public GetMyTicketDataParams(int typeNo, int page, int pagesize) {
        addParameter("CouponStatus", typeNo);
        addParameter("Page", page);
        addParameter("Size", pagesize);
    }

}
