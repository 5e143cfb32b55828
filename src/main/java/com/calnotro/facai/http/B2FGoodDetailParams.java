/*
 * Sends the event number as the single parameter B2fNo; the common fields and signature come from
 * CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Detail of one gathering (B2F) event, answered as B2FGoodDetailResp.
 */
@HttpRequest(path = "api/b2f/b2f_details", builder = CommonParamsBuilder.class)
public class B2FGoodDetailParams extends RequestParams {

    public B2FGoodDetailParams(int b2fNo) {
        addParameter("B2fNo", b2fNo);
    }
}
