/*
 * A detail record kept entirely as strings, dates and amounts alike, so any arithmetic or date
 * handling must parse them first.
 */
package com.calnotro.facai.bean;

public class P2PDetailRespData {
    public String status;
    public String act_date;
    public String load_date;
    public String load_company;
    public String repay_date;
    public String s_capi;
    public String r_capi;
    public String s_fine;
    public String r_fine;
    public String sa_fine;
    public String ra_fine;
}
