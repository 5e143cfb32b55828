/*
 * Sends no parameters of its own; the common fields, timestamp and signature all come from
 * CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * The user's withdrawal accounts (Alipay / WeChat), answered as DataResp<ArrayList<AccountItem>>.
 */
@HttpRequest(path = "api/customer/cash_account_list", builder = CommonParamsBuilder.class)
public class AccountListParams extends RequestParams {

    public AccountListParams() {
    }
}
