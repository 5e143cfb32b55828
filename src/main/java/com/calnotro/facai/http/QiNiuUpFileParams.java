/*
 * Uploads one file directly to a storage upload host as multipart form data, using the file's name
 * as the stored key.
 */
package com.calnotro.facai.http;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

/**
 * 七牛上传图片
 */
@HttpRequest(host = "http://upload.qiniu.com", path = "", builder = DefaultParamsBuilder.class)
public class QiNiuUpFileParams extends RequestParams {
    public QiNiuUpFileParams(File file) {
        setMultipart(true);

        addBodyParameter("x:foo", "fooval");
        addBodyParameter("token",
                "YOUR_QINIU_UPLOAD_TOKEN");// qiniu_token
        // file must be non-null, because getName() on null throws before the request is complete;
        // a file named a.jpg is stored under key a.jpg.
        addBodyParameter("key", file.getName());
        addBodyParameter("file", file, "application/octet-stream", file.getName());
    }
}
