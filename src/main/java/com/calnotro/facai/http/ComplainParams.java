/*
 * Builds the complaint request for api/customer/customer_complain through CommonParamsBuilder,
 * sending the complaint text, the contact and the image list.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/customer_complain", builder = CommonParamsBuilder.class)
public class ComplainParams extends RequestParams {

    public ComplainParams(String content, String contact, ArrayList<String> imglist) {
        addParameter("Content", content);
        addParameter("ContactWay", contact);
        // The whole image list goes out as one JSON string made by GsonUtils, not as repeated
        // parameters.
        addParameter("Imgs", GsonUtils.toJson(imglist));
    }
}
