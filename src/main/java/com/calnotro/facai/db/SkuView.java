/*
 * Table row used for two things: a chosen SKU line that carries its quantity in gid, and a timed
 * view of one SKU with the good, page kind and times set. The field gid is stored in column qty
 * and id in column sku, so queries must use the column names.
 */
package com.calnotro.facai.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One SKU line of the BI (tracking) log: the buy popups collect the chosen lines in it (id, size,
 * price and, in gid, the number of pieces) to report them once the cart accepted them, and
 * BiClient.skuView stores one row per SKU of a good page with the time it was looked at.
 */
@Table(name = "bi_sku_view")
public class SkuView {

    /**
     * Local row id.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    public long rowId;

    /**
     * SKU id.
     */
    @Column(name = "sku")
    public String id;

    @Column(name = "size")
    public String size;

    @Column(name = "price")
    public double price;

    /**
     * Number of pieces of this SKU.
     */
    @Column(name = "qty")
    public int gid;

    @Column(name = "goods_id")
    public int goods_id;

    /**
     * Kind of page the good was looked at on (2 = seckill detail).
     */
    @Column(name = "view_type")
    public int view_type;

    /**
     * Start and end of the view, in seconds.
     */
    @Column(name = "start_time")
    public long start_time;

    @Column(name = "end_time")
    public long end_time;

    public SkuView() {
    }

    /**
     * Sets only the SKU fields; the good, view type and times stay 0 until the caller fills them,
     * as skuView does.
     */
    public SkuView(String id, String size, double price, int gid) {
        this.id = id;
        this.size = size;
        this.price = price;
        this.gid = gid;
    }
}
