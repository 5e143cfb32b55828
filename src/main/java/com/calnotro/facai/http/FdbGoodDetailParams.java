/*
 * Request for bargain/first_step through FdbParamsBuilder, sending the given reward id string as
 * the single id parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "bargain/first_step", builder = FdbParamsBuilder.class)
public class FdbGoodDetailParams extends RequestParams {

    public FdbGoodDetailParams(String rewardId) {
        addParameter("id", rewardId);
    }

}
