/*
 * Request for api/activity/seconds_kill_list through CommonParamsBuilder, always sending the page
 * number and the page size.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/activity/seconds_kill_list", builder = CommonParamsBuilder.class)
public class GetSeckillListParams extends RequestParams {

    public GetSeckillListParams(int page, int size, int phase) {
        addParameter("Page", page);
        addParameter("Size", size);
        // SkillCate is sent only for a positive phase; 0 or less requests the list without it.
        if (phase > 0)
            addParameter("SkillCate", phase);
    }
}
