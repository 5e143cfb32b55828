package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 推荐好物
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/goods/get_recommend_goods_list")
public class RecommGoodParams extends RequestParams {
}
