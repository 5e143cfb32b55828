/*
 * Builds the request that applies again for a return, carrying only the rid string given to the
 * constructor.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/apply_again")
public class ReturnReapplyParams extends RequestParams {

    public ReturnReapplyParams(String rid) {
        addParameter("rid", rid);
    }
}
