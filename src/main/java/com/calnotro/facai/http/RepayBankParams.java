package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 还款期数银行信息
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/repaymentBankInfo")
public class RepayBankParams extends RequestParams {

}
