/*
 * Request for api/customer/points_detail through CommonParamsBuilder; page and size go out in
 * lower case, with ChangeType carrying the type filter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/points_detail", builder = CommonParamsBuilder.class)
public class GetPointParams extends RequestParams {


    public GetPointParams(int page, int size, int type) {
        addParameter("page", page);
        addParameter("size", size);
        addParameter("ChangeType", type);
    }
}
