/*
 * One cash log entry with a time string, an amount and an id.
 */
package com.calnotro.facai.bean;

public class CashLogItem {

    public String time;
    public double money;
    public int id;

}
