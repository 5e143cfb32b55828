package com.calnotro.facai.bean;

import java.io.Serializable;

public class TicketUseItem implements Serializable {
    /**
     * The fixed UID keeps serialized items compatible.
     */
    private static final long serialVersionUID = -3754940630510221217L;
//
//    "SysNo": 0,
//            "CouponCode": "", 优惠码
//            "Price": "5.0000",
//            "CouponInfo": "无限制",
//            "TimeFrame": "2018-05-18",
//            "SurplusNb": 0,
//            "TotalNb": 19,
//            "RangeOfUse": 0,
//            "UseConditions": "不限",
//            "UseConditions2": "现金券消费满0元使用，优惠金额",
//            "CouponType": {
//        "Key": 0,
//                "Value": "新优惠券"
//    },  优惠券类型  1:代金券；5:均币券；9:折扣券；
//            "CouponCss": "优惠券"
// *
//   "CdType": 2,	//1  任意 2 邮费
//           "IsOverlay": false,	//是否可以叠加
//           "CouponCss": "优惠券",
//           "IsPickUp": false,
//           "SysNo": 17,
//           "CouponCode": "17",
//           "TotalNb": 13,
//           "SurplusNb": 11,
//           "Price": "3.0000",
//           "CouponInfo": "无限制",
//           "RangeOfUse": 0,
//           "RangeOfUse2": "无限制",
//           "UseConditions": "不限",
//           "UseConditions2": "满4元使用。满4免邮使用",
//           "TimeFrame": "2018-05-18",
//           "CouponType": {
//              "Key": 1,
//               "Value": "现金券"
//          },
//           "MeetAmount": 4,
//           "HaveCount": 2
//          },
    public String Price;
    public String CouponInfo;
    public String TimeFrame;
    public String RangeOfUse; //使用范围
    public String RangeOfUse2; //使用范围
    public KeyintValuestr CouponType;
    public int SysNo;  //优惠券id
    public int SurplusNb; //剩余数量
    public int TotalNb; //总数量

    //优惠券类型  1:代金券；5:均币券；9:折扣券
    public com.calnotro.facai.bean.CouponCss CouponCss;

    public String CouponCode;  //优惠码
    public int HaveCount;       //已领取的张数

    public boolean IsPickUp;

    //当优惠券类型为代金券时 1任意2邮费
    public int CdType;
    //是否可以叠加
    public boolean IsOverlay;
    //运费优惠券必填
    public double MeetAmount;

    @Override
    public boolean equals(Object o) {
        // Equality compares SysNo only. A non-TicketUseItem argument throws ClassCastException.
        if (o == null) return false;
        TicketUseItem targ = (TicketUseItem) o;
        return this.SysNo == targ.SysNo;
    }

    /**
     * Returns 1 for a plain coupon, 2 when CdType is 1, and 3 otherwise for keys 1 and 5. Any
     * other key returns 0. Throws NullPointerException when CouponType is null.
     */
    public int getType() {
        //1 券
        //2 邮费
        //3 券抵邮费
        switch (this.CouponType.Key) {
            case 0:
                return 1;
            case 1:
            // Keys 1 and 5 share the same CdType branch.
            case 5:
                if (this.CdType == 1) {
                    return 2;
                }
                return 3;
        }

        return 0;
    }

}
