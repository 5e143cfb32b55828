/*
 * Request for api/customer/sign_in through CommonParamsBuilder, passing the boolean argument as
 * UserClick.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/sign_in", builder = CommonParamsBuilder.class)
public class GetSignInfoParams extends RequestParams {

    public GetSignInfoParams(boolean b) {
        addParameter("UserClick", b);
    }
}
