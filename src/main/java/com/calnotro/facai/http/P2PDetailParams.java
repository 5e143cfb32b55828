/*
 * Fetches one loan's detail, sending the int loan number under the key load_no, the key
 * P2PCheckParams also uses.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/load_detail")
public class P2PDetailParams extends RequestParams {

    public P2PDetailParams(int loan_no) {
        addParameter("load_no", loan_no);
    }

}
