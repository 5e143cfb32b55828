/*
 * Sends no parameters of its own; only the common fields and signature added by
 * CommonParamsBuilder go out.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Withdrawal fee rate and minimum, answered as CashActivity.CateResp (poundage, min_balance).
 */
@HttpRequest(path = "api/customer/cash_rate", builder = CommonParamsBuilder.class)
public class CashRateParams extends RequestParams {

    public CashRateParams() {
    }
}
