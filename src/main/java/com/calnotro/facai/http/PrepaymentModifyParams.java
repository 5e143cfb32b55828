/*
 * Changes the bank card used for repayment by sending the bank name, card number and bank phone
 * through public fields.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 修改还款银行卡信息
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/changecustbankinfo")
public class PrepaymentModifyParams extends RequestParams {
    /**
     * type is fixed at 1 for every request built here, because the constructor never changes it.
     */
    public int type = 1;
    public String open_bank_name;
    public String bank_card_id;
    public String bank_phone_no;

    public PrepaymentModifyParams(String open_bank_name, String bank_card_id, String bank_phone_no) {
        this.open_bank_name = open_bank_name;
        this.bank_card_id = bank_card_id;
        this.bank_phone_no = bank_phone_no;
    }
}
