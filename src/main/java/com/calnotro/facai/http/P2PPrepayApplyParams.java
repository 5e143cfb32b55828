/*
 * Applies for early repayment of one loan, sending its xm_list_code and the amount as strings
 * through public fields that xUtils sends as parameters.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/prevrepayloans")
public class P2PPrepayApplyParams extends RequestParams {
    public String xm_list_code;
    public String repay_amount;

    public P2PPrepayApplyParams(String xm_list_code, String repay_amount) {
        this.xm_list_code = xm_list_code;
        this.repay_amount = repay_amount;
    }
}
