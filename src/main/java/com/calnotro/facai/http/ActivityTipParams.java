/*
 * Carries no parameters of its own, so the request is only the annotated path plus what
 * CommonParamsBuilder adds to every call.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Tip texts and images of the current activity (ActivityTipResp), for the home, list and detail
 * pages.
 */
@HttpRequest(path = "api/activity/get_activity_tip", builder = CommonParamsBuilder.class)
public class ActivityTipParams extends RequestParams {

    public ActivityTipParams() {
    }
}
