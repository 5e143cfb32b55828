/*
 * Asks for a loan's audit status, sending the loan number under the key load_no with a 4800 ms
 * connect timeout.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/check_audit")
public class P2PCheckParams extends RequestParams {

    public P2PCheckParams(int loanNo) {
        addParameter("load_no", loanNo);
        setConnectTimeout(4800);
    }
}
