/*
 * Submits a loan order through public fields that are sent as parameters, turning both flags into
 * strings first: use_wallet true becomes yes, and isHst false selects the code dianrong.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/submitlist")
public class P2PCommitParams extends RequestParams {
    public String order_id;
    public String use_wallet;
    public int loan_period;
    public String code;

    public P2PCommitParams(String order_id, boolean use_wallet, int loan_period, boolean isHst) {
        this.order_id = order_id;
        this.use_wallet = use_wallet ? "yes" : "no";
        this.loan_period = loan_period;
        this.code = isHst ? "ximu" : "dianrong";
        // A 61000 ms connect timeout, roughly one minute.
        setConnectTimeout(61000);
    }
}
