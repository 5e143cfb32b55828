/*
 * Request for api/order/get_tracking_list through CommonParamsBuilder, sending the address number
 * as id_customer_addr and the SKU list as one JSON string under CarSkus.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/get_tracking_list", builder = CommonParamsBuilder.class)
public class GetTrackTypeParams extends RequestParams {


    public GetTrackTypeParams(int addressNo, ArrayList<String> skuList) {
        addParameter("id_customer_addr", addressNo);
        addParameter("CarSkus", GsonUtils.toJson(skuList));
    }
}
