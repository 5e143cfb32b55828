/*
 * Request for the same api/join/imgbanner2 path, but this class adds level explicitly with
 * addParameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/join/imgbanner2", builder = CommonParamsBuilder.class)
public class HomeParams extends RequestParams {

    public HomeParams(int imgLevel) {
        addParameter("level", imgLevel);
    }
}
