/*
 * One product in a home-page goods section, with its ids held as strings and both prices as
 * doubles.
 */
package com.calnotro.facai.bean;

public class HomeGoodsItem {

    public String CategoryId;

    public String CategoryName;

    public String GoodsId;

    public String ImgUrl;

    public double LsPrice;

    public String Name;

    public double Price;

}
