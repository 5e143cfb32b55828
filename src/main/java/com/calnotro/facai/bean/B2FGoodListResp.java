/*
 * Paged B2F product list response that holds the total count, the page count and the items of the
 * current page.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class B2FGoodListResp extends CommonResp {
    public int TotalNum;
    public int TotalPage;
    public ArrayList<B2FGoodItem> Items;

    public static class B2FGoodItem {
        public String GatherStatus;
        public int B2fNo;
        public int GoodsId;
        public String Name;
        /**
         * The price fields are boxed Double, so they can be null when the response omits them, and
         * auto-unboxing a null throws NullPointerException. Percent is a primitive and defaults to
         * 0.
         */
        public Double Price;
        public Double LsPrice;
        public Double DepositAmount;
        public double Percent;
        public int GatheredQty;
        public int GatherStatusCode;
        public long StartTime;
        public long EndTime;
        public int ViewNum;
        public Double SalePrice;
        public String ImgUrl;
    }
}
