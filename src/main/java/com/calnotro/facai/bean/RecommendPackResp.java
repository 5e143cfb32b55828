/*
 * A response of recommended package goods, where each PackGood carries goods data and a list of
 * PackSku entries. PackGood takes its price from its first SKU. It converts its SKUs into
 * DetailSku objects field by field, using goods_id as the SpuId of every result.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class RecommendPackResp extends CommonResp {

    public static class PackSku {

        public int buy_bs;

        public String buy_bs_info;

        public String size;

        public String goods_id;

        public double sale_price;

        public String sku_id;

        public int stock;
    }

    public static class PackGood {

        public String cate_id;
        public String img;

        public String goods_name;

        public int goods_id;

        public String tags;

        public ArrayList<PackSku> sku_item;

        public int is_collection; // 0不是收藏商品, 1是收藏商品

        public double getPrice() {
            // Uses only the first SKU's sale_price; with a null or empty list the price is 0.
            if (sku_item != null && sku_item.size() > 0) {
                return sku_item.get(0).sale_price;
            } else {
                return 0;
            }
        }

        public ArrayList<DetailSku> getSku() {

            // Builds a new list on each call, one DetailSku per PackSku in the same order, so
            // edits to the result leave sku_item unchanged.
            ArrayList<DetailSku> skulist = new ArrayList<DetailSku>();

            for (PackSku sku : sku_item) {
                DetailSku sku2 = new DetailSku();
                sku2.SkuId = sku.sku_id;
                sku2.SpuId = String.valueOf(goods_id);
                sku2.Price = sku.sale_price;
                sku2.SizeName = sku.size;
                sku2.Stock = sku.stock;
                sku2.BeiShu = sku.buy_bs;
                sku2.BeiShuInfo = sku.buy_bs_info;
                skulist.add(sku2);
            }

            return skulist;
        }

        public boolean isCollect() {
            return is_collection == 1;
        }

        public void setCollect(boolean isCollect) {
            this.is_collection = isCollect ? 1 : 0;
        }

    }

    public ArrayList<PackGood> Items;

}
