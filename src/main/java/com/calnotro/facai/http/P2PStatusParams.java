/*
 * Reads the customer's P2P icon status with no parameters of its own and a 61000 ms connect
 * timeout.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/customerIconStatus")
public class P2PStatusParams extends RequestParams {

    public P2PStatusParams() {

        setConnectTimeout(61000);
    }
}
