/*
 * Request for event/whiteUser through FdbParamsBuilder; it adds no parameters beyond the
 * builder's.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "event/whiteUser", builder = FdbParamsBuilder.class)
public class FdbShowParams extends RequestParams {

    public FdbShowParams() {
    }
}
