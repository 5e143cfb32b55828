/*
 * Uploads an ID card as one multipart form, with the name and ID number as text parts and the
 * front and back images as file parts positive and negative, and a 61000 ms connect timeout.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "Api/p2p/uploadIdCard.html")
public class P2PUploadIdcardParams extends RequestParams {

    public P2PUploadIdcardParams(String paper_name, String paper_id, File positive, File negative) {
        setMultipart(true);
        // The text values also go through addBodyParameter, so all four values travel in the
        // multipart body.
        addBodyParameter("paper_name", paper_name);
        addBodyParameter("paper_id", paper_id);
        addBodyParameter("positive", positive);
        addBodyParameter("negative", negative);

        setConnectTimeout(61000);
    }

}
