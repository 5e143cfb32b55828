/*
 * A paged product list response: product items, sub-category name and id pairs, image strings and
 * a total count, added to the CommonResp fields.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class GoodListResp extends CommonResp {

    public static class CateItem {

        public String cate_name;

        public int cate_id;

    }

    public ArrayList<GoodItem> items;
    public ArrayList<CateItem> sonCate;

    public String top_img;

    public int totalnum;
    public String down_img;
    public ArrayList<String> img;
}
