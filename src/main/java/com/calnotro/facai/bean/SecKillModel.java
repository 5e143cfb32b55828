/*
 * Holds one flash-sale product row whose fields match the JSON sample below. getPercent derives
 * how much of the sale quota is sold, and isCollect/setCollect map the integer collection flag to
 * and from a boolean.
 */
package com.calnotro.facai.bean;

//"SkuSysno":18,
//"ProductSysyNo":14,
//"Name":"贺花梨沙发椅、凳",
//"CategoryName":"花梨木",
//"Price":"￥250.00",
//"SeckillPrice":"20.00",
//"UnitName":"件",
//"SeckillSysNo":6,
//"SeckillNum":50,
//"SaleNum":0,
//"IsCollection":0,
//"SeckillState":{
//        "State":0,
//        "Date":300,
//        "StateMsg":"5分钟后开始"
//        }

public class SecKillModel {
    public int SkuSysno;
    public int ProductSysyNo;
    public String Name;
    public String CategoryName;
    public String Price;
    public String SecKillPrice;
    public String ImgUrl;
    public String UnitName;
    public int SeckillSysNo;
    public int SeckillNum;
    public int SaleNum;
    public int IsCollection;
    public int SysNo;
    public SeckillStateModel SeckillState;
    public int IsCoupon;

    public int getPercent() {
        int per = 0;
        if (SaleNum > 0 && SeckillNum > 0) {
            // Integer math truncates, so 30 sold of 50 gives 100*30/50 = 60; the guard above keeps
            // a zero SeckillNum from dividing by zero and leaves 0.
            per = 100 * SaleNum / SeckillNum;
        }
        // Sales above the quota are capped, so 60 sold of 50 would give 120 and return 100.
        return per > 100 ? 100 : per;
    }

    public boolean isCollect() {
        return IsCollection == 1;
    }

    public void setCollect(boolean isCollect) {
        IsCollection = isCollect ? 1 : 0;
    }

}
