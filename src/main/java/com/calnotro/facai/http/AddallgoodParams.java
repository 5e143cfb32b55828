/*
 * Values live in public fields that the constructor sets once; CommonParamsBuilder adds nothing
 * here beyond its usual fields.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Adds all goods to the user's store at once, each priced at the shop price times multiple
 * (1.5 = 150%). The counterpart of DelallgoodParams.
 */
@HttpRequest(path = "api/customer/addfdbgoods", builder = CommonParamsBuilder.class)
public class AddallgoodParams extends RequestParams {

    /**
     * Public fields, sent as the request parameters "cid" and "multiple".
     */
    public int cid;
    public double multiple;

    /**
     * The id argument is stored as cid, which is the name the server receives.
     */
    public AddallgoodParams(int id, double multiple) {
        cid = id;
        this.multiple = multiple;
    }
}
