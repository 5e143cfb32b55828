/*
 * A shop product with price, inventory, image, name and id, plus per-size entries in Sku carrying
 * sale and store prices and integer on-sale and inventory-sync flags.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeiShopGoodItem {
    public double Price;
    public int Inventory;
    public String ImgUrl;
    public String Name;
    public int SysNo;
    public ArrayList<Sku> sku;

    public static class Sku {
        public String goods_id;
        public int is_on_sale;
        public String size;
        public String sku_id;
        public int is_sync_inventory;
        public double sale_price;
        public double storePrice;

    }
}
