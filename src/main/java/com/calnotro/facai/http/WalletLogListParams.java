/*
 * Builds a paged transaction list request, in which the page size is sent under the name size.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/transaction_list")
public class WalletLogListParams extends RequestParams {

    // 账户日志
    public WalletLogListParams(int identifying, int page, int pageSize) {
        addParameter("identifying", identifying);
        addParameter("page", page);
        addParameter("size", pageSize);
    }

    // 账户日志
    public WalletLogListParams(int identifying, int rebate, int page, int pageSize) {
        addParameter("identifying", identifying);
        addParameter("page", page);
        addParameter("size", pageSize);
        // 负数时不传来源
        if (rebate >= 0) {
            addParameter("source", rebate);
        }
    }
}
