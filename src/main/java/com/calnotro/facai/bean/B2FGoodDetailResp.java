/*
 * Response for one B2F product. It holds the product summary, a list of key/value properties and
 * the purchasable SKUs. B2FSku carries per-size price, box and order limits. B2FGood carries the
 * product's gathering progress, timing and images.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class B2FGoodDetailResp extends CommonResp {
    public B2FGood Item;
    public ArrayList<KeystrValuestr> PropertieList;
    public ArrayList<B2FSku> SkuList;

    /**
     * One size of the product, with price, deposit, packing specs, minimum order and stock.
     */
    public static class B2FSku {
        public String GoodsId;
        public int SysNo;
        public String SkuId;
        public double Price;
        public double LsPrice;
        public double DepositAmount;
        public String SizeName;
        public int BigBoxSpec;
        public int SmallBoxSpec;
        public int MinOrderQty;
        public int Stock;
        public int PackageSpec;

        /**
         * The one lower-case field of the class. It starts at 0 when the object is built and has
         * no link to Stock or MinOrderQty here.
         */
        public int qty;
    }

    /**
     * Product summary, with gathering state, counts, percent, start and end times, and an image
     * list.
     */
    public static class B2FGood {
        public int GatherStatusCode;
        public int IsCollection;
        public String Name;
        public int BuyerQty;
        public double Price;
        public double LsPrice;
        public double DepositAmount;
        public long StartTime;
        public long EndTime;
        public int GatheredQty;
        public double Percent;
        public String ImageDetail;
        public ArrayList<String> ImgUrl;
        public String GatherStatus;
        public int ViewNum;
        public String UnitName;
        public double SalePrice;
    }
}
