/*
 * Requests the shop information and sets no parameters here.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = FdbParamsBuilder.class, path = "newapi/weishop/getshopinfo")
public class WeishopInfoParams extends RequestParams {
}
