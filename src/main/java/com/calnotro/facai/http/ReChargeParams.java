/*
 * Starts a wallet top-up for an amount string: isAlipay true sends payment_type alipay, and false
 * sends wxpay.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 钱包充值
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/wallet_recharge")
public class ReChargeParams extends RequestParams {
    public ReChargeParams(String amount, boolean isAlipay) {
        addParameter("amount", amount);
        addParameter("payment_type", isAlipay ? "alipay" : "wxpay");
    }
}
