/*
 * Table row for one cart addition, filled by BiClient.skuAdd or CartItem.toBiLog and read back in
 * bulk when a report is sent.
 */
package com.calnotro.facai.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One "added to cart" record of the BI (tracking) log, kept in the local database until
 * BiClient has reported it.
 */
@Table(name = "bi_sku_buy")
public class SkuBuy {

    /**
     * Local row id.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    public long rowId;

    /**
     * Id of the good (SPU) the SKU belongs to.
     */
    @Column(name = "goods_id")
    public int goods_id;

    @Column(name = "sku")
    public String sku;

    @Column(name = "size")
    public String size;

    @Column(name = "price")
    public double price;

    /**
     * 1 plain good, 3 package, 4 tiered price.
     */
    @Column(name = "sale_type")
    public int sale_type;

    /**
     * Where the goods were added: 1 a goods page, 2 the cart.
     */
    @Column(name = "source")
    public int source;

    /**
     * Number of pieces added.
     */
    @Column(name = "qt")
    public int qt;

    /**
     * When it happened, in seconds.
     */
    @Column(name = "time")
    public long time;

    /**
     * No-argument constructor, which xUtils uses to build rows when it reads them from the table.
     */
    public SkuBuy() {
    }
}
