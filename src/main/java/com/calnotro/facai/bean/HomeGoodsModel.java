/*
 * A titled home-page goods section with a description and its HomeGoodsItem list.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeGoodsModel {

    public ArrayList<HomeGoodsItem> items;

    public String title;

    public String desc;

}
