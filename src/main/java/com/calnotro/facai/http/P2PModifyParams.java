/*
 * Uploads spouse and license images as multipart parts with a 61000 ms connect timeout.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/uploadOtherInfo")
public class P2PModifyParams extends RequestParams {

    public P2PModifyParams(File couple, File license) {
        setMultipart(true);

        // couple is skipped when it is null or missing on disk.
        if (couple != null && couple.exists())
            addBodyParameter("couple", couple);


        // license has no such check and is attached exactly as passed.
        addBodyParameter("license", license);

        setConnectTimeout(61000);
    }

}
