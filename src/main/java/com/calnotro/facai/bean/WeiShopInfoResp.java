/*
 * Describes a shop information response split into three nested holders. Shop settings and contact
 * details sit in data, related page links in shopconfig, and share title, picture, description and
 * path in sharedata. All fields are plain public values with no logic. Numeric flags such as
 * open_status, status, order_pay and order_charge are stored as raw integers whose meanings are
 * not defined here.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeiShopInfoResp extends CommonResp {
    public WeiShopData data;
    public WeiShopUrl shopconfig;
    public WeiShopShare sharedata;

    public static class WeiShopData {
        public String customer_name;
        public String customer_tel;
        public String customer_addr;
        public String shopbanner;

        /**
         * Freight values are kept as strings, so they must be parsed before any arithmetic.
         */
        public String freight;

        public String order_freight;
        public int open_status;

        public int status;
        public String url;
        public int shopid;
        public String passwd;
        public int order_pay;
        public int order_charge;
        public int goods_count;

        public ArrayList<String> indexicon;
        public String share_title;
        public String share_content;
        public String share_pic;
        public String openfdb_img;

    }

    public static class WeiShopUrl {
        public String shopurl;
        public String qrcode;
        public String bargainurl;
        public String order;
        public String startbargain;
    }


    public static class WeiShopShare {

        /**
         * title : 网课阿斯顿发售当地时段对方
         * describe :
         * path : /fxfuser/pages/product/product?userid=21&id=5&salemanid=6
         * userName : 
         */

        public String title;
        public String url;
        public String pic;
        public String describe;
        public String userName;
        public String path;
    }
}
