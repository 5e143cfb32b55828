/*
 * Request for api/search/hot_word_list through CommonParamsBuilder, adding no parameters of its
 * own.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/search/hot_word_list", builder = CommonParamsBuilder.class)
public class HotWordParams extends RequestParams {

    public HotWordParams() {
    }
}
