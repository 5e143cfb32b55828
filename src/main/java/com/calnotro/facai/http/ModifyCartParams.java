/*
 * Builds the request that changes a cart line's quantity, always sending qty plus only one of
 * sysNo or packageId.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 修改购物车商品数量
 */

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/order/update_shopping_cart")
public class ModifyCartParams extends RequestParams {

  public ModifyCartParams(int sysNo, int qty, int packageId) {
    addParameter("qty", qty);
    // 有商品 sysNo 时按商品修改，否则按套餐修改
    if (sysNo > 0) {
      addParameter("sysNo", sysNo);
    } else {
      addParameter("packageId", packageId);
    }
  }
}
