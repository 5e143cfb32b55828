/*
 * Response carrying one contract url string.
 */
package com.calnotro.facai.bean;

public class DianRongContractResp extends CommonResp {
    public String cont_url;
}
