/*
 * A home-page seckill block: an integer type, a display word, the time left and a list of items.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeSeckill {

    /**
     * Each item holds its SKU, product and seckill numbers with a price and an image; SkuSysNo is
     * a long, while the other numbers are ints.
     */
    public static class HomeSeckillItem {
        public long SkuSysNo;

        public double SecKillPrice;

        public String ImgUrl;

        public int ProductSysNo;

        public int SeckillSysNo;

    }

    public int second_kill_type;

    public String index_second_kill_word;

    public ArrayList<HomeSeckillItem> items;

    public int second_kill_time_left;

}
