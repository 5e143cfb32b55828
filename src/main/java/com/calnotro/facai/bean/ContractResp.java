/*
 * Response carrying a contract url string and an int load_no.
 */
package com.calnotro.facai.bean;

public class ContractResp extends CommonResp {
    public String cont_url;
    public int load_no;
}
