package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 退货购物车
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/return_goods_cart_detail")
public class ReturnCarParams extends RequestParams {
}
