/*
 * Uploads a portrait image as the multipart part portrait with a 61000 ms connect timeout,
 * attaching the file without a null or existence check.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/p2p/uploadPortrait")
public class P2PUploadHandImgParams extends RequestParams {

    public P2PUploadHandImgParams(File portrait) {
        setMultipart(true);
        addBodyParameter("portrait", portrait);
        setConnectTimeout(61000);
    }

}
