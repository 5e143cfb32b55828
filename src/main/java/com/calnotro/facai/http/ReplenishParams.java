/*
 * Sends a restock notice by serializing a list of SKU and quantity pairs to JSON and sending it as
 * the single parameter orderSkuQuantityArr.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 补货通知
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/goods/replenishmentNotify")
public class ReplenishParams extends RequestParams {

  public static class ReplenishItem {
    public String sku_id;
    public String quantity;

    public ReplenishItem(String sku_id, int quantity) {
      this.sku_id = sku_id;
      // The quantity is stored as text, so 3 is held as "3".
      this.quantity = String.valueOf(quantity);
    }
  }

  public ReplenishParams(ArrayList<ReplenishItem> items) {
    addParameter("orderSkuQuantityArr", GsonUtils.toJson(items));
  }
}
