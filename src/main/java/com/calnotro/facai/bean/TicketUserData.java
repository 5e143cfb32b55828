package com.calnotro.facai.bean;

import java.util.List;

/**
 * The page of coupons along with the counts by state held in Dics.
 */
public class TicketUserData extends CommonResp {
    public List<TicketAllDataItem> items;
    /**
     * The total across all pages.
     */
    public int totalitems;
    public TicketNum Dics;
}
//    "totalitems": 2, 	//条目总数
//            "items": [{
//        "CouponCode": "F9BEJWNAP8",	//优惠券号
//                "CouponCss": "优惠券",	//区分颜色字段
//                "CouponType": 0,	//0新优惠券
//                "EffectCss": "",
//                "RangeOfUse": "",	//使用范围
//                "TimeFrame": "2018.06.08-2018.07.03", 	//有效期
//                "Price": "8.0000", 	//优惠金额
//                "CouponInfo": "优惠券于7/3/2018设置", 	//增内容
//                "OrderNo": "SO20180628043",	//绑定订单号
//                "CreatedDate": "2018-07-05T10:26:03",	//使用时间
//                "Status": 0,	   //订单状态
//                "ProductCode": "",
//            "CssProductCode": null	//非空的颜色区分
//    },
