/*
 * Uploads a spouse ID-card image as the multipart part couple with a 61000 ms connect timeout.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/uploadCoupleIdCard")
public class P2PCoupleParams extends RequestParams {

    public P2PCoupleParams(File couple) {
        setMultipart(true);
        addBodyParameter("couple", couple);

        setConnectTimeout(61000);
    }

}
