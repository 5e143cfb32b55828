/*
 * Holds one product as decoded from a response, with most fields public and read directly and a
 * few private ones reached only through methods. The int flags IsCollection and IsCoupon become
 * booleans by comparing with 1, and the on-sale state by comparing IsOnSale with 2. The time
 * strings are parsed to longs on each call, and equality depends on SysNo alone.
 */
package com.calnotro.facai.bean;

import android.text.TextUtils;

import com.calnotro.facai.utils.FormatUtils;

public class GoodItem {

    public int SysNo;

    public String Name;

    public String ImgUrl;

    public int Inventory;

    public int SaleNum;

    public double Price;

    public double LsPrice;

    private int IsCollection; // 0不是收藏商品, 1是收藏商品

    private int IsCoupon;// 0代表不可用代金券,1代表可用代金券

    public int IsOnSale; // 1 在售  2下架

    public String ProductCode;
    public int IsAtc;
    public String TagImg;
    public String UnitName;
    public String OrgPrice;
    public boolean isSeckill = false;
    public boolean ShowSaleNum = false;
    public String CategoryName;
    public double old_price;
    public double hd_price; //美觅价(互动价)
    public double svip_price; //超级价
    public int is_hd;// ==1 此商品互动 颜色改为红色
    /**
     * Both times are kept as text. getStartTime and getEndTime parse them with Long.parseLong, so
     * null or empty gives 0 and non-numeric text throws NumberFormatException.
     */
    private String StartTime;
    private String EndTime;
    public int secKillStatus;
    public String secKillPrice;
    public int secKillSysNo;
    public int ActivityType;//1-秒杀 2-定金预售

    public boolean canUseTicket() {

        return IsCoupon == 1;
    }

    public boolean isTakeDown() {
        return IsOnSale == 2;
    }

    public boolean isCollect() {
        return IsCollection == 1;
    }

    public void setCollect(boolean isCollect) {
        // Writes 0 or 1, the two values isCollect tells apart.
        this.IsCollection = isCollect ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Two items with the same SysNo are equal whatever else differs; for example, SysNo 7 at
        // two different prices.
        return ((GoodItem) o).SysNo == this.SysNo;
    }

    public long getStartTime() {
        if (!TextUtils.isEmpty(StartTime)) {
            return Long.parseLong(StartTime);
        } else {
            return 0;
        }
    }

    public long getEndTime() {
        if (!TextUtils.isEmpty(EndTime)) {
            return Long.parseLong(EndTime);
        } else {
            return 0;
        }
    }

    public String getSecKillPrice() {
        // A non-empty secKillPrice is returned unformatted; only the Price fallback goes through
        // formatPrice.
        return TextUtils.isEmpty(secKillPrice) ? FormatUtils.formatPrice(Price) : secKillPrice;

    }

}
