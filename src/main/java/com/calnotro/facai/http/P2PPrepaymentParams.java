/*
 * Queries an early-repayment quote for one loan, with the values held in public fields that are
 * sent as parameters.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/prevrepayquery")
public class P2PPrepaymentParams extends RequestParams {
    public String id;
    public String xm_list_code;
    public String repay_amt;

    public P2PPrepaymentParams(String xm_list_code, String repay_amt) {
        // id receives the same value as xm_list_code, so the code is sent under both keys: A1
        // yields id=A1 and xm_list_code=A1.
        this.id = xm_list_code;
        this.xm_list_code = xm_list_code;
        this.repay_amt = repay_amt;
    }
}
