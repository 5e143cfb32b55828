/*
 * Sends a single order_id parameter holding the order number as given; the invoices and boxes come
 * back in the answer.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Packing list (invoices with their boxes) of an order, answered as
 * DataResp<ArrayList<BinningItem>>.
 */
@HttpRequest(path = "api/order/binning_list", builder = CommonParamsBuilder.class)
public class BinningPackageParams extends RequestParams {

    public BinningPackageParams(String orderId) {
        addParameter("order_id", orderId);
    }
}
