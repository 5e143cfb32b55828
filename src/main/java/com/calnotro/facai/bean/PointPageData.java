/*
 * One page of PointItem records, with the total number of items.
 */
package com.calnotro.facai.bean;

import java.util.List;

public class PointPageData {

    public List<PointItem> items;

    public int totalitems;

}
