/*
 * Request for api/customer/delfdbgoods through CommonParamsBuilder; the id goes out as the public
 * cid field rather than through addParameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/delfdbgoods", builder = CommonParamsBuilder.class)
public class DelallgoodParams extends RequestParams {

    public int cid;

    public DelallgoodParams(int id) {
        cid = id;
    }
}
