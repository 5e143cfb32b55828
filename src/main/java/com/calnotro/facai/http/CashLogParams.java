/*
 * Requests one page of withdrawal history: the caller gives the page number, and the size is
 * always PAGE_SIZE.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * One page of the user's withdrawals grouped by month, answered as
 * DataResp<ArrayList<CashLogRespData>>; an empty page ends the list.
 */
@HttpRequest(path = "api/customer/cash_log", builder = CommonParamsBuilder.class)
public class CashLogParams extends RequestParams {

    public static final int PAGE_SIZE = 20;

    public CashLogParams(int page) {
        // The parameter names are lower case here, while B2FGoodListParams sends "Page" and
        // "Size".
        addParameter("page", page);
        addParameter("size", PAGE_SIZE);
    }
}
