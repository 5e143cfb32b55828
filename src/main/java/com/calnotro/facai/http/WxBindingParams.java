/*
 * Binds a third-party account with the code passed in, and both public fields, type (which starts
 * at 1) and code, are the parameters.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/thirdparty_binding")
public class WxBindingParams extends RequestParams {
    public int type = 1; // 绑定类型（1微信）
    public String code;

    public WxBindingParams(String code) {
        this.code = code;
    }
}
