/*
 * Builds the transaction detail request, whose parameters are the public id and identifying fields
 * set by the constructor.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/transaction_detail")
public class WalletLogDetailParams extends RequestParams {
    public int id; // 交易日志id
    public int identifying;

    public WalletLogDetailParams(int id, int identifying) {
        this.id = id;
        this.identifying = identifying;
    }
}
