/*
 * Requests recommended packages for one goods item, passing goods_id through a public field that
 * xUtils sends as a parameter.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 推荐好物套餐
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/goods/get_recommended_packaging")
public class RecommPackageParams extends RequestParams {

  public int goods_id;

  public RecommPackageParams(int goods_id) {
    this.goods_id = goods_id;
  }
}
