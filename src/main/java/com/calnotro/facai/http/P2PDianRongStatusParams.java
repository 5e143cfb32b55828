/*
 * Requests the P2P list status with no parameters of its own and the library's default timeouts.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/getP2pList")
public class P2PDianRongStatusParams extends RequestParams {

    public P2PDianRongStatusParams() {}
}
