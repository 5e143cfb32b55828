/*
 * Request for api/customer/receive_coupon through CommonParamsBuilder, sending the coupon number
 * as CouponsysNo.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/receive_coupon", builder = CommonParamsBuilder.class)
public class GetTicketParams extends RequestParams {


    public GetTicketParams(int sysNo) {
        addParameter("CouponsysNo", sysNo);
    }
}
