/*
 * Carries a single out_trade_no string.
 */
package com.calnotro.facai.bean;

public class RechargeRespData {

    public String out_trade_no;

}
