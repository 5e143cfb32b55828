/*
 * Submits a return order, sending the items as one JSON string under item and adding rid only when
 * it is non-empty.
 */
package com.calnotro.facai.http;

import android.text.TextUtils;

import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 提交退货单
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/returngoods/submit_return_order")
public class ReturnCommitParams extends RequestParams {

    public ReturnCommitParams(ArrayList<ReturnEditItem> items, String rid) {
        addParameter("item", GsonUtils.toJson(items));
        // TextUtils.isEmpty treats null and "" alike, so either one leaves out the rid key.
        if (!TextUtils.isEmpty(rid))
            addParameter("rid", rid);
    }
}
