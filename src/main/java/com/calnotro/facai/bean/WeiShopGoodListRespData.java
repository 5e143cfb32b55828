/*
 * One page of shop products with the page count and total item count.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeiShopGoodListRespData {
    public int TotalPage;
    public int Totalnum;
    public ArrayList<WeiShopGoodItem> Item;
}
