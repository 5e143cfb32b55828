/*
 * A package entry for the home page: id, name, goods id and image, the price and discount as
 * doubles, and the original price as a string.
 */
package com.calnotro.facai.bean;

public class HomePack {

    public int package_id;

    public String package_name;

    public String goods_id;

    public double package_price;

    public double package_discount_amount;

    public String img;

    public String package_original_price;

}
