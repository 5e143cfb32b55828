/*
 * Sends the page number and the page size as "Page" and "Size". Both come from the caller, unlike
 * the list requests with a fixed PAGE_SIZE.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * One page of the user's complaints and suggestions, answered as DataResp<SuggestionData>.
 */
@HttpRequest(path = "api/customer/complain_list", builder = CommonParamsBuilder.class)
public class ComplainHistoryParams extends RequestParams {

    public ComplainHistoryParams(int page, int size) {
        addParameter("Page", page);
        addParameter("Size", size);
    }
}
