/*
 * Builds the save request that adds or removes goods, taking either a shop goods item or a list of
 * detail SKUs. Both constructors send goods_id, send stock as 1 when isAdd is true and 0
 * otherwise, and send price as a JSON object that maps each SKU id to its formatted price.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.bean.WeiShopGoodItem;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = FdbParamsBuilder.class, path = "newapi/goods/save")
public class WeiShopAddGoodParams extends RequestParams {

    public WeiShopAddGoodParams(boolean isAdd, WeiShopGoodItem good) {
        addParameter("goods_id", good.SysNo);
        addParameter("stock", isAdd ? 1 : 0);
        HashMap<String, String> price = new HashMap<>();
        for (WeiShopGoodItem.Sku sku : good.sku) {
            // The map is keyed by SKU id, so a repeated id keeps only the last price.
            price.put(sku.sku_id, FormatUtils.formatPrice(sku.storePrice));
        }
        addParameter("price", GsonUtils.toJson(price));
    }

    public WeiShopAddGoodParams(boolean isAdd, ArrayList<DetailSku> skus) {
        // Only the first entry's SpuId is read, so skus must not be empty.
        addParameter("goods_id", skus.get(0).SpuId);
        addParameter("stock", isAdd ? 1 : 0);
        HashMap<String, String> price = new HashMap<>();
        for (DetailSku sku : skus) {
            price.put(sku.SkuId, FormatUtils.formatPrice(sku.getAddStorePrice()));
        }
        addParameter("price", GsonUtils.toJson(price));
    }
}
