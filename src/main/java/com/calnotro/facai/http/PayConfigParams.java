package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 支付信息
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/order/pay_config")
public class PayConfigParams extends RequestParams {

}
