/*
 * A serializable SKU inside a package: its stock, names and ids, image, size text, the per-item
 * package price, sale price and number bought. PackageItem.getStock reads packageStock.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class PackageSku implements Serializable {

    private static final long serialVersionUID = 6647979777604005487L;

    public int packageStock;

    public String goods_name;

    public String sku_id;

    public String img;

    public String goods_id;

    public double p_price; // 单个商品 套餐价

    public String size; //规格

    public double sale_price; // 原价

    public int package_number; //购买数量

}
