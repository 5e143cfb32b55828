/*
 * Usable-coupon list: the total item count plus the coupon entries.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TicketUseData {
    public int totalitems;
    public ArrayList<TicketUseItem> items;
}
