/*
 * Builds an image search request: ImageUtils turns the file into Base64 text, which is sent as the
 * image parameter rather than as a file upload.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.ImageUtils;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/goods/img_search")
public class SearchImageParams extends RequestParams {

    public SearchImageParams(File image) {
        addParameter("image", ImageUtils.fileToBase64(image));
    }
}
