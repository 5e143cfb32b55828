/*
 * Turns the two record lists into JSON arrays with GsonUtils and sends both in one request.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.db.SkuBuy;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.utils.GsonUtils;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Reports a batch of BI (tracking) records kept by BiClient: cart additions under "buys" and
 * goods views under "views", each a JSON array string.
 */
@HttpRequest(path = "api/bi/report", builder = CommonParamsBuilder.class)
public class BiReportParams extends RequestParams {

    public BiReportParams(List<SkuBuy> buys, List<SkuView> views) {
        // A null list serialises to the JSON text "null", while an empty list gives "[]".
        addParameter("buys", GsonUtils.toJson(buys));
        addParameter("views", GsonUtils.toJson(views));
    }
}
