/*
 * Request for api/goods/goods_details through CommonParamsBuilder; both constructors send SysNo,
 * and the second can also add ActivityType.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/goods_details", builder = CommonParamsBuilder.class)
public class GetGoodDetailParams extends RequestParams {

    public GetGoodDetailParams(int sysNo) {
        addParameter("SysNo", sysNo);
    }

    public GetGoodDetailParams(int sysno, int ddid) {
        addParameter("SysNo", sysno);
        // Only a positive value is sent; 0 or less leaves ActivityType out, the same as the
        // one-argument constructor.
        if (ddid > 0) {
            addParameter("ActivityType", ddid);
        }
    }
}
