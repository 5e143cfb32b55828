package com.calnotro.facai.bean;

public class TicketAllDataItem {

    //    "SysNo": 55,	//编号
//            "Price": "8.0000", 	//优惠金额
//            "CouponInfo": "优惠券于7/3/2018设置", 	//增内容
//            "SurplusNb": 0, 	//剩余张数
//            "HaveCount":0, 	//已领数量
//            "TotalNb": 8, 	//总张数
//            "RangeOfUse": "",	// 使用范围(错误代码)
//            "RangeOfUse2": "", 	//使用范围
//            "TimeFrame": "2018.06.08-2018.07.03", 	//有效期
//            "CouponType": {
//        "Key": 0,
//                "Value": "新优惠券"
//    },
//            "CouponCss": null,
//            "IsPickUp": true 	//已领取

    public int SysNo;
    public String Price;
    public String CouponInfo;
    public String TimeFrame;
    public int SurplusNb;
    public int TotalNb;
    public String RangeOfUse;  //使用范围
    public String RangeOfUse2;  //使用范围
    public KeyintValuestr CouponType;
    public CouponCss CouponCss;
    public boolean IsPickUp;    //是否领取
    public int HaveCount;    //已领取


    /**
     * Two items are equal when their SysNo matches. hashCode is not overridden, so using these as
     * keys in a hash set or map won't match up.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        // A non-null argument of any other type throws ClassCastException instead of returning
        // false.
        TicketAllDataItem targ = (TicketAllDataItem) o;
        return this.SysNo == targ.SysNo;
    }
}
