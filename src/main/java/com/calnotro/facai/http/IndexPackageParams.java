/*
 * Request for api/index/index_package through CommonParamsBuilder, adding no parameters of its
 * own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/index/index_package", builder = CommonParamsBuilder.class)
public class IndexPackageParams extends RequestParams {

    public IndexPackageParams() {
    }
}
