/*
 * Loads the P2P profile data with no parameters of its own and a 61000 ms connect timeout.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/profile")
public class P2PHomeParams extends RequestParams {

    public P2PHomeParams() {
        setConnectTimeout(61000);
    }
}
