/*
 * Pages through package lists using public fields sent as parameters, filtered by goods ID or by
 * package ID depending on which constructor is called.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 套装列表
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/activity/package_list")
public class PackageListParams extends RequestParams {

  public int Page;
  public int Size;
  public String goodsId;

  public int packageId;

  /**
   * With this constructor packageId keeps its default of 0.
   */
  public PackageListParams(int page, int size, String goodsId) {
    this.Page = page;
    this.Size = size;
    this.goodsId = goodsId;
  }

  /**
   * With this constructor goodsId keeps its default of null.
   */
  public PackageListParams(int page, int size, int packageId) {
    this.Page = page;
    this.Size = size;
    this.packageId = packageId;
  }
}
