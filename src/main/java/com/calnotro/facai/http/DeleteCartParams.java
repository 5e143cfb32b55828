/*
 * Request for api/order/del_shopping_cart through CommonParamsBuilder; all cart keys are sent
 * together as one JSON array string under sysNo.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/order/del_shopping_cart", builder = CommonParamsBuilder.class)
public class DeleteCartParams extends RequestParams {

    public DeleteCartParams(ArrayList<Integer> keys) {
        addParameter("sysNo", GsonUtils.toJson(keys));
    }
}
