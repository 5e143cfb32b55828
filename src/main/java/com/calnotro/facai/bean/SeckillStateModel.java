/*
 * Countdown state of a flash sale, with field names matching the JSON sample below.
 */
package com.calnotro.facai.bean;

//"State":0,
//"Date":300,
//"StateMsg":"5分钟后开始"

public class SeckillStateModel {
    public int State;
    public int Date;
    public String StateMsg;
}
