/*
 * One size of a product in the detail view, with normal and seckill pricing, stock and store
 * prices. The getters switch between these field sets depending on whether seckill is on.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class DetailSku {
    public String SkuId;
    public double Price;
    public String SizeName;
    public double SecKillPrice;
    public int Stock;
    public int ReplenishmentQuantity;
    public int SeckillLimitBuyCount;
    public String Name;
    public double LsPrice;
    public String CategoryName;
    public int SeckillNum;
    public int IsCollection;
    public String SpuId;
    public int IsHd;
    public int IsSecKill;
    public String ExpectedArrivalTime;
    public int BeiShu;
    public String BeiShuInfo;
    public int BigBoxSpec;
    public int SmallBoxSpec;
    public int PackageSpec;
    public int SaleNum;
    public int ResidualNum;
    public ArrayList<PriceStepItem> PriceStep;
    public double storePrice;//门店商品价格
    public int buy_min;//最小起订数量

    public double svip_price;//svip 商品价格
    public double shopPrice;//商品 价格
    public SeckillStateModel SeckillState;

    /**
     * Starts at 0 when the object is built.
     */
    public int qty = 0;

    /**
     * Returns SecKillPrice only when IsSecKill is 1, and Price otherwise.
     */
    public double getPrice() {
        if (isSeckill()) {
            return SecKillPrice;
        } else {
            return Price;
        }
    }

    /**
     * In seckill, both the remaining count and the purchase limit cap the amount. For example,
     * ResidualNum 30 and SeckillLimitBuyCount 5 give 5. Otherwise plain Stock is returned.
     */
    public int getAvailable() {
        if (isSeckill()) {
            return Math.min(ResidualNum, SeckillLimitBuyCount);
        } else {
            return Stock;
        }
    }

    /**
     * A storePrice below 0.01, such as the default 0.0, counts as unset, and shopPrice is used
     * instead.
     */
    public double getAddStorePrice() {
        if (storePrice >= 0.01) {
            return storePrice;
        } else {
            return shopPrice;
        }
    }

    public boolean isSeckill() {
        return IsSecKill == 1;
    }

}
