/*
 * Collected products as GoodItem entries, together with the total number of items.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class MyCollectionResp extends CommonResp {

    public ArrayList<GoodItem> items;

    public int totalitems;

}
