/*
 * Copies a customer's basic profile from a P2PBasicInfo bean into public fields, which xUtils
 * sends as parameters named exactly like the fields. The constructor is the only step, and no
 * value is checked or converted on the way.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.P2PBasicInfo;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/customerBasicInfo")
public class P2PBasicInfoParams extends RequestParams {

    /**
     * Field names double as parameter keys, so renaming any field changes what the server
     * receives.
     */
    public String cust_tel;
    public int marry_state;
    public int children_number;
    public int resident_type;
    public String busn_name;
    public String reside_addr;
    public String reside_province;
    public String reside_city;
    public String reside_area;
    public String bank_card_id;
    /**
     * open_bank_name is an int here, while PrepaymentModifyParams sends a String under the same
     * key.
     */
    public int open_bank_name;
    public String bank_phone_no;


    /**
     * @param data 数据
     */
    public P2PBasicInfoParams(P2PBasicInfo data) {
        // data must be non-null because every field is read from it, so a null bean throws before
        // anything is copied.
        cust_tel = data.cust_tel;
        marry_state = data.marry_state;
        children_number = data.children_number;
        resident_type = data.resident_type;
        busn_name = data.busn_name;
        reside_addr = data.reside_addr;
        reside_province = data.reside_province;
        reside_city = data.reside_city;
        reside_area = data.reside_area;
        bank_card_id = data.bank_card_id;
        open_bank_name = data.open_bank_name;
        bank_phone_no = data.bank_phone_no;
    }
}
