/*
 * Request for /api/activity/get_activity_popup_list through CommonParamsBuilder, adding no
 * parameters of its own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "/api/activity/get_activity_popup_list", builder = CommonParamsBuilder.class)
public class HomeAdParams extends RequestParams {

    public HomeAdParams() {
    }

}
