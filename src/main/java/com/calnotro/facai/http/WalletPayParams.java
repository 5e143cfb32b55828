/*
 * Builds the balance payment request for one order, whose id travels in the public orderId field.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/order/balance_payment")
public class WalletPayParams extends RequestParams {
    public String orderId;

    public WalletPayParams(String orderId) {
        this.orderId = orderId;
    }
}
