/*
 * List response for flash sales: rows sit under data, with a total count and the sale categories
 * as id/name pairs.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SeckillListResp extends CommonResp {
    public SeckillListData data;
    public int totalitems;
    public ArrayList<SeckillType> skill_type;

    public static class SeckillType {
        public int id;
        public String name;
    }
}
