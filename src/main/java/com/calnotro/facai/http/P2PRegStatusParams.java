/*
 * Calls the checkeqianbaoreg endpoint with no parameters of its own and a 61000 ms connect
 * timeout.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/checkeqianbaoreg")
public class P2PRegStatusParams extends RequestParams {

    public P2PRegStatusParams() {

        setConnectTimeout(61000);
    }
}
