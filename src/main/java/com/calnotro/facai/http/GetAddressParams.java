/*
 * Request for api/customer/check_address through CommonParamsBuilder, adding no parameters of its
 * own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/check_address", builder = CommonParamsBuilder.class)
public class GetAddressParams extends RequestParams {

    public GetAddressParams() {
    }
}
