package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Both constructors send code, page and size; only the code value differs.
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/ximuwb5/loan_list")
public class P2PDianRongListParams extends RequestParams {


    /**
     * 查询全部（code 为 "all"）
     *
     * @param page 页码
     */
    public P2PDianRongListParams(int page) {
        addParameter("code", "all");
        addParameter("page", page);
        // Page size is fixed at 20 in both constructors, so change both together.
        addParameter("size", 20);
    }

    /**
     * @param hst true 时 code 为 "ximu"，否则为 "dianrong"
     * @param page 页码
     */
    public P2PDianRongListParams(boolean hst, int page) {
        addParameter("code", hst ? "ximu" : "dianrong");
        addParameter("page", page);
        addParameter("size", 20);
    }
}
