/*
 * Adds an order id string and a list of text lines to what CommonResp carries.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class MarqueeResp extends CommonResp {


    public String orderid;

    public ArrayList<String> data;

}
