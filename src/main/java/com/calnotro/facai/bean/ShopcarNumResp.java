/*
 * Shopping-cart count response that adds one badge number to the common response fields.
 */
package com.calnotro.facai.bean;

public class ShopcarNumResp extends CommonResp {
    //共计条目
    public int badge;
}
