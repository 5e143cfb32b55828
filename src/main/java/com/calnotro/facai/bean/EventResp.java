/*
 * Event page response. It holds layout settings such as images, colour, theme, page size and int
 * display flags. It also holds two lists of clickable image entries: coupons with a received flag,
 * and other activities with content, url and an int type.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class EventResp extends CommonResp {

    public EventRespData items;

    public static class EventRespData {
        public String bgImg;
        public String mainImg;
        public String bgHex;
        public int theme;
        public int pageSize;
        public int showQty;
        public int showOriginalPrice;
        public int showTime;
        public String titleImg;

        public ArrayList<EventCouponItem> bindingCoupon;
        public ArrayList<EventOtherItem> bindingActivity;
    }

    /**
     * Coupon entry with two image urls, image size and an int isReceived flag.
     */
    public static class EventCouponItem {
        public int couponId;
        public String visitImg;
        public int visitImgWidth;
        public int visitImgHeight;
        public int isReceived;
        public String visitedImg;
    }

    /**
     * Activity entry with an id, content, url, image and its size, and an int optType.
     */
    public static class EventOtherItem {
        public String id;
        public String content;
        public String url;
        public String visitImg;
        public int visitImgWidth;
        public int visitImgHeight;
        public int optType;
    }
}
