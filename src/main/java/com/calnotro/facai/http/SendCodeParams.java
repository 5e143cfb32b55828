/*
 * Requests a verification code for a mobile number, and the TYPE_ constants are the values a
 * caller passes as code_type.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/get_identifying_code")
public class SendCodeParams extends RequestParams {
    /**
     * The codes are not contiguous: they run from 1 to 5, then 11 and 12.
     */
    public static final int TYPE_REG = 1;
    public static final int TYPE_FIND = 2;
    public static final int TYPE_MODIFY = 3;
    public static final int TYPE_WALLET = 4;                 // 钱包余额
    public static final int TYPE_P2P = 5;                 // P2P投资
    public static final int TYPE_CASHACCOUNT = 11;                 // 钱包绑定提现账号
    public static final int TYPE_CASH = 12;                 // 钱包提现

    public SendCodeParams(String mobile, int code_type) {
        addParameter("toMobile", mobile);
        // The code_type value is sent unchecked under the name SendCode.
        addParameter("SendCode", code_type);
    }
}
