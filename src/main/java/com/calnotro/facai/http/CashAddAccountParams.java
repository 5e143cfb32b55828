/*
 * Maps the boolean to the numeric account type and sends it with the account number and the
 * holder's name.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Adds a withdrawal account. account_type follows AccountItem: 2 is Alipay, 1 is WeChat.
 */
@HttpRequest(path = "api/customer/add_cash_account", builder = CommonParamsBuilder.class)
public class CashAddAccountParams extends RequestParams {

    public CashAddAccountParams(boolean isAli, String account, String name) {
        // Any false value means type 1; this constructor cannot send any other type.
        addParameter("account_type", isAli ? 2 : 1);
        addParameter("account", account);
        addParameter("account_name", name);
    }
}
