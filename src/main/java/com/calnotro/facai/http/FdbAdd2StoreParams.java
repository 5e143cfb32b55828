/*
 * Builds the weishop/addproduct request through FdbParamsBuilder from a shelf flag and a list of
 * SKUs. It sends one comma-joined sku value plus one price parameter per SKU.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.DetailSku;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "weishop/addproduct", builder = FdbParamsBuilder.class)
public class FdbAdd2StoreParams extends RequestParams {

    public FdbAdd2StoreParams(boolean shelves, ArrayList<DetailSku> sku) {
        // A true shelves flag is sent as 0 and false as 1.
        addParameter("uptown", shelves ? 0 : 1);
        StringBuilder skuBuilder = new StringBuilder();
        for (DetailSku item : sku) {
            skuBuilder.append(item.SkuId).append(",");
            // The key is price followed by the SkuId, so SkuIds 5 and 9 give price5 and price9,
            // each with two decimals, and sku becomes 5,9.
            addParameter("price" + item.SkuId, String.format("%.2f", item.getAddStorePrice()));
        }
        // This drops the trailing comma, so the list must not be empty: with no items,
        // deleteCharAt(-1) throws.
        addParameter("sku", skuBuilder.deleteCharAt(skuBuilder.length() - 1));
    }
}
