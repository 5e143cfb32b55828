/*
 * Request for api/customer/loginStatus through CommonParamsBuilder, adding no parameters of its
 * own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/loginStatus", builder = CommonParamsBuilder.class)
public class LoginStatusParams extends RequestParams {


    public LoginStatusParams() {
    }


}
