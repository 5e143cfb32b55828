/*
 * Has two forms. The empty constructor sends only the common fields; the other adds the order id,
 * the amount and the wallet flag.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Fangdaibao (credit line) payment, answered as BailingResp. Without arguments it only asks
 * whether the service is open to the user; with an order it pays that order from the credit line.
 */
@HttpRequest(path = "api/p2p/bailing", builder = CommonParamsBuilder.class)
public class BailingParams extends RequestParams {

    public BailingParams() {
    }

    /**
     * amount is sent with two decimals, e.g. 12.5 becomes "12.50"; use_wallet is 1 when part of
     * the order is paid from the wallet.
     */
    public BailingParams(String orderId, double amount, boolean useWallet) {
        addParameter("order_id", orderId);
        // Locale.US keeps the decimal separator a dot whatever the device locale, so the amount
        // never goes out as "12,50".
        addParameter("amount", String.format(java.util.Locale.US, "%.2f", amount));
        addParameter("use_wallet", useWallet ? 1 : 0);
    }
}
