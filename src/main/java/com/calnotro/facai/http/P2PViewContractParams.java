/*
 * Fetches a loan contract for viewing from the same four inputs as P2PCommitParams, converted the
 * same way: use_wallet true gives yes, and isHst false gives dianrong.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/viewcontract")
public class P2PViewContractParams extends RequestParams {
    public String order_id;
    public String use_wallet;
    public int loan_period;
    public String code;

    public P2PViewContractParams(String order_id, boolean use_wallet, int loan_period, boolean isHst) {
        this.order_id = order_id;
        this.use_wallet = use_wallet ? "yes" : "no";
        this.loan_period = loan_period;
        this.code = isHst ? "ximu" : "dianrong";
        setConnectTimeout(61000);
    }
}
