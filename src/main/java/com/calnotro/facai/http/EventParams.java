/*
 * Request for api/activity/get_activity_theme through CommonParamsBuilder; both constructors fill
 * the same ActivityType parameter, one from a String and one from an int.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/activity/get_activity_theme", builder = CommonParamsBuilder.class)
public class EventParams extends RequestParams {

    public EventParams(String acType) {
        addParameter("ActivityType", acType);
    }

    public EventParams(int theme) {
        addParameter("ActivityType", theme);
    }
}
