/*
 * Builds the edit-save request for goods already in the shop, keyed by SKU gid. The first
 * constructor sends stock, gid and a price map, and the second sends only the gids of every SKU
 * across several goods.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.WeiShopSaleGoodListRespData;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = FdbParamsBuilder.class, path = "newapi/goods/editsave")
public class WeiShopModifyGoodParams extends RequestParams {

    public WeiShopModifyGoodParams(boolean isAdd, WeiShopSaleGoodListRespData.WeiShopSaleGood good) {
        addParameter("stock", isAdd ? 1 : 0);
        HashMap<String, String> price = new HashMap<>();
        ArrayList<Integer> gids = new ArrayList<>();
        for (WeiShopSaleGoodListRespData.WeiShopSaleSku sku : good.skus) {
            // Price keys are the gid as text, so gid 42 maps "42" to its formatted price. A
            // repeated gid keeps one price but appears twice in gids.
            price.put(String.valueOf(sku.gid), FormatUtils.formatPrice(sku.storePrice));
            gids.add(sku.gid);
        }
        addParameter("gid", GsonUtils.toJson(gids));
        addParameter("price", GsonUtils.toJson(price));
    }

    public WeiShopModifyGoodParams(ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        ArrayList<Integer> gids = new ArrayList<>();
        for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
            for (WeiShopSaleGoodListRespData.WeiShopSaleSku sku : good.skus) {
                gids.add(sku.gid);
            }
        }
        // The gid list is flattened in goods order and then in SKU order, and it keeps duplicates.
        addParameter("gid", GsonUtils.toJson(gids));
    }
}
