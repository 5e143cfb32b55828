/*
 * One debt entry, holding an order id and an amount.
 */
package com.calnotro.facai.bean;

public class DebtItem {
    public String order_id;
    public double amount;
}
