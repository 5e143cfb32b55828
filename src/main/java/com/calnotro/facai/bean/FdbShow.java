package com.calnotro.facai.bean;

/**
 * Url plus its offset from the page top.
 */
public class FdbShow {
    public String url;
    public int y;//（int, optional): 距离页面顶部距离 ,
}
