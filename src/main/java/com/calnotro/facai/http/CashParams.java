/*
 * Takes the account id and an already formatted amount and adds nothing else; the common fields
 * and signature come from CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Withdraws an amount from the wallet to one of the user's accounts. The public fields are sent
 * as the request parameters "account_id" and "amount"; the screen reads amount back for the
 * result page.
 */
@HttpRequest(path = "api/customer/cash_apply", builder = CommonParamsBuilder.class)
public class CashParams extends RequestParams {

    public int account_id;
    /**
     * Amount in yuan, already formatted, e.g. "100.00".
     */
    public String amount;

    /**
     * amount is kept as text, so whatever formatting the caller chose, such as two decimals, is
     * sent unchanged.
     */
    public CashParams(int accountId, String amount) {
        this.account_id = accountId;
        this.amount = amount;
    }
}
