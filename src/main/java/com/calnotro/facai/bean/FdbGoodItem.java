package com.calnotro.facai.bean;

/**
 * Good with its lowest bargain price.
 */
public class FdbGoodItem {
	public double price;// (double, optional): 最低砍价格 ,
	public String goods_id;// (string, optional): 商品id ,
	public String goods_name;// (string, optional): 商品名 ,
	public String goods_pic;// (string, optional): 商品主图 ,
}
