/*
 * Sends supplementary car and business-license data as a multipart form with a 61000 ms connect
 * timeout.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/supplementData")
public class P2PExtraParams extends RequestParams {

    public P2PExtraParams(int is_car, String car_num, int is_license, String busn_lic_nub, File license) {
        setMultipart(true);
        addParameter("is_car", is_car);
        addParameter("car_num", car_num);
        addParameter("is_license", is_license);
        addParameter("busn_lic_nub", busn_lic_nub);
        // The license image is attached only when a file is given and exists on disk; otherwise
        // the four text values go alone.
        if (license != null && license.exists())
            addBodyParameter("license", license);
        setConnectTimeout(61000);
    }
}
