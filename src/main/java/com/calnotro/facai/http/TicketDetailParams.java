/*
 * Builds the coupon info request, in which the public cid field carries the coupon id.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/activity/coupon_info")
public class TicketDetailParams extends RequestParams {
    public int cid;

    public TicketDetailParams(int cid) {
        this.cid = cid;
    }
}
