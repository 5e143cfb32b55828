/*
 * Request for newapi/goods/shareproduct through FdbParamsBuilder, sending the goods id as gid.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "newapi/goods/shareproduct", builder = FdbParamsBuilder.class)
public class FdbStoreShareParams extends RequestParams {

    public FdbStoreShareParams(int gid) {
        addParameter("gid", gid);
    }
}
