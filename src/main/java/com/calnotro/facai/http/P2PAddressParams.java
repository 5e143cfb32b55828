/*
 * Requests the region list by version, passing the number only through the public version field,
 * which xUtils reads as a parameter named after the field.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/region")
public class P2PAddressParams extends RequestParams {

    /**
     * 地址版本号
     */
    public int version;

    /**
     * @param version 地址版本号
     */
    public P2PAddressParams(int version) {
        this.version = version;

    }

}
