/*
 * A paged P2PItem list with total count and page count, plus a nested Blance holding the same
 * three balance figures as P2PData.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class P2PListRespData extends CommonResp {

    public static class Blance {

        public double total_bal; // 总金额

        public double available_bal; // 可用金额

        public double spending_bal; // 待投金额

    }

    public int total_count;

    public int total_page;

    public ArrayList<P2PItem> list;

    public Blance bal_stat;

}
