package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Home page sections keyed by content number. Any section may be null when absent from the
 * response, and content_37/38 labels are swapped relative to field order.
 */
public class HomeData {

    public ArrayList<HeadLineModel> toutiao;//头条39

    public HomeMod content_16;//商品秒杀 5

    public HomeMod content_17;//全球闪购 6

    public HomeMod content_18;//首页床上用品 7

    public HomeMod content_14;//首页banner 8

    public HomeMod content_15;//首页小图标 9

    public HomeMod content_11;//首页公告 10

    public HomeMod content_19;//美体专题专场 11

    public HomeMod content_12;//海外直采-banner 12

    public HomeMod content_13;//海外直采-小图标 13

    public HomeMod content_5;//广告 15

    public HomeMod content_6;//金融办活动1 16

    public HomeMod content_7;//金融办活动2 17

    public HomeMod content_8;//金融办活动3  18

    public HomeMod content_9;//jd超值数码 19

    public HomeMod content_10;//kimi性价比  20

    public HomeMod content_32;//自营商品 32

    public HomeMod content_33;//自营品牌 33

    public HomeMod content_34;//全球闪购 34

    public HomeMod content_35;//x秒杀商品 35

    public HomeMod content_36;//美体专场专题 36

    public HomeMod content_38;//品质生活专题专场 37

    public HomeMod content_37;//金融办活动 38

    public HomeMod content_39;//美妆专场专题 39

}
