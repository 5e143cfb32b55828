/*
 * Three coupon counters grouped together; the fields are read directly with no logic.
 */
package com.calnotro.facai.bean;

public class TicketNum {

    public int HasPastNb;

    public int IsUseNb;

    public int NotUseNb;
}
