/*
 * Request for api/customer/delete_address through CommonParamsBuilder, sending the address SysNo
 * together with the IsDelete boolean flag.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/delete_address", builder = CommonParamsBuilder.class)
public class DeleteAddressParams extends RequestParams {

    public DeleteAddressParams(int sid, boolean isDel) {
        addParameter("SysNo", sid);
        addParameter("IsDelete", isDel);
    }
}
