/*
 * Builds a paged request for the shop's sales goods, filtered by category and by a list type that
 * chooses the status fields.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = FdbParamsBuilder.class, path = "newapi/goods/sales_goods")
public class WeishopSaleGoodListParams extends RequestParams {

    public WeishopSaleGoodListParams(int page, String cateId, int listType) {
        addParameter("Page", page);
        addParameter("CateId", cateId);
        // Types 6001 and 6002 both send status 0 and differ only in isunder, 6003 sends status 1,
        // and any other value sends no status filter.
        if (listType == 6001) {
            addParameter("status", 0);
            addParameter("isunder", 1); // 下架商品
        } else if (listType == 6002) {
            addParameter("status", 0);
            addParameter("isunder", 0); // 上架销售中
        } else if (listType == 6003)
            addParameter("status", 1);
    }

    /**
     * Without a list type, status is always 0 and isunder is not sent.
     */
    public WeishopSaleGoodListParams(int page, String cateId) {
        addParameter("Page", page);
        addParameter("CateId", cateId);
        addParameter("status", 0);
    }
}
