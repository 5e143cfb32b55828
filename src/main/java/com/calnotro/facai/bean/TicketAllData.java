/*
 * Coupon list page: the total item count plus the coupon entries.
 */
package com.calnotro.facai.bean;

import java.util.List;

public class TicketAllData {
    public int totalitems;
    public List<TicketAllDataItem> items;
}
