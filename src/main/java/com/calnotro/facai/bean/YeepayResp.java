/*
 * Payment response that adds a single url string to the common response fields.
 */
package com.calnotro.facai.bean;

public class YeepayResp extends CommonResp {
    public String url;
}
