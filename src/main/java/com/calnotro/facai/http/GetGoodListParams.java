/*
 * Builds api/goods/goods_list requests through CommonParamsBuilder. Each constructor serves a
 * different listing (category, keyword search, activity type, coupon or filtered browse) and sets
 * Page plus its own filters.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/goods/goods_list", builder = CommonParamsBuilder.class)
public class GetGoodListParams extends RequestParams {

    public GetGoodListParams() {
    }

    public GetGoodListParams(int typeId, int page, String d, int tj, int sx) {
        addParameter("CategorySysNo", typeId);
        addParameter("Page", page);
        // A negative sort value means no sort and leaves the parameter out, while 0 and above are
        // sent.
        if (tj >= 0)
            addParameter("PriceSort", tj);
        if (sx >= 0)
            addParameter("SaleSort", sx);
    }

    public GetGoodListParams(String word, int page, int tj, int sx) {
        // Search results always ask for a fixed page size of 30.
        addParameter("Size", 30);
        addParameter("Keyword", word);
        if (tj >= 0)
            addParameter("PriceSort", tj);
        if (sx >= 0)
            addParameter("SaleSort", sx);
        addParameter("Page", page);
    }

    /**
     * A String first argument selects this activity overload, while an int first argument selects
     * the coupon constructor below.
     */
    public GetGoodListParams(String type, int page) {
        addParameter("ActivityType", type);
        addParameter("Page", page);
    }

    public GetGoodListParams(int couid, int page) {
        addParameter("couponid", couid);
        addParameter("Page", page);
    }

    public GetGoodListParams(int shopType, int priceType, int page, int paixu1,
                             int paixu2) {
        addParameter("Page", page);
        if (paixu1 >= 0)
            addParameter("PriceSort", paixu1);
        if (paixu2 >= 0)
            addParameter("SaleSort", paixu2);
        // StyleId is sent as a String and only for a positive shopType.
        if (shopType > 0)
            addParameter("StyleId", String.valueOf(shopType));
        // Cases 1 to 6 map to price bands; for example, priceType 3 sends PriceRange 100,200, and
        // any other value sends no range.
        switch (priceType) {
            case 1:
                addParameter("PriceRange", "1,50");
                break;
            case 2:
                addParameter("PriceRange", "50,100");
                break;
            case 3:
                addParameter("PriceRange", "100,200");
                break;
            case 4:
                addParameter("PriceRange", "200,300");
                break;
            case 5:
                addParameter("PriceRange", "300,500");
                break;
            case 6:
                addParameter("PriceRange", "500,9999");
                break;
            default:

                break;
        }

    }
}
