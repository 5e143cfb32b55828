/*
 * A recommended product with its prices, image, stock and int flags; isCollect and setCollect map
 * IsCollection between 1 or 0 and true or false, as GoodItem does.
 */
package com.calnotro.facai.bean;

public class RecommendGood {

    public int SysNo;

    public String Name;

    public double Price;

    public double LsPrice;

    public String ImgUrl;

    public int IsCollection; // 0不是收藏商品, 1是收藏商品

    public int Inventory;

    public int IsCoupon; //是否支持抵用券 // 0代表不可用代金券,1代表可用代金券

    public boolean isCollect() {
        return IsCollection == 1;
    }

    public void setCollect(boolean isCollect) {
        this.IsCollection = isCollect ? 1 : 0;
    }

}
