/*
 * One page of orders: the page number, totals for orders and pages, and the OrderItem list.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class OrderListResp extends CommonResp {

    public int Page;
    public int TotalCount;
    public int TotalPage;

    public ArrayList<OrderItem> Items;


}
