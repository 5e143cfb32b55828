/*
 * Asks the server to send a verification code to one mobile number, held in a public field that
 * xUtils sends as a parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "Api/p2p/sendVerifyCode.html")
public class P2PGetCodeParams extends RequestParams {

    public String mobile;

    public P2PGetCodeParams(String mobile) {
        this.mobile = mobile;
    }
}
