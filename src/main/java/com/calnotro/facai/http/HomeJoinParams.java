/*
 * Request for api/join/imgbanner2 through CommonParamsBuilder; level is carried by the public
 * field, not added with addParameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/join/imgbanner2", builder = CommonParamsBuilder.class)
public class HomeJoinParams extends RequestParams {

    public int level;

    public HomeJoinParams(int level) {
        this.level = level;
    }
}
