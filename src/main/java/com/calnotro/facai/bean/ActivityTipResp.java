/*
 * Response that adds one Tip object of display strings to the error code and message of
 * CommonResp. The strings are grouped for a details view, a home view and a list view, including
 * the list's empty state.
 */
package com.calnotro.facai.bean;

public class ActivityTipResp extends CommonResp {
    public Tip item;

    public static class Tip {
        public String details_title;
        public String details_img;
        public String home_title;
        public String home_img;
        public String list_goods_msg;
        public String list_img;
        public String list_null_img;
        public String list_null_title;
        public String list_smolltitle;
        public String list_title;
    }
}
