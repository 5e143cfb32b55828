/*
 * An image search result with the id of the first matched goods and two counts.
 */
package com.calnotro.facai.bean;

public class SearchImageData {

    public String goods_id;     //第一张图匹配的商品id（注：商品可能已下架）
    public int num;          //返回的商品数量
    public int total;       //命中相似图片总数

}
