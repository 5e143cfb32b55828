/*
 * Serialises a list of AddShopCar lines to one JSON string through GsonUtils. Each line's field
 * names (SpuId, SkuId, Qty, PackageId, B2fNo) become its JSON keys.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Adds goods to the shopping cart: all lines go as one JSON array string under "Cars".
 */
@HttpRequest(path = "api/order/add_shopping_cart", builder = CommonParamsBuilder.class)
public class AddShopCarParams extends RequestParams {

    public AddShopCarParams(List<AddShopCar> cars) {
        // A null list is sent as an empty array, "[]", not as the JSON text null.
        addParameter("Cars", GsonUtils.toJson(cars == null ? new ArrayList<AddShopCar>() : cars));
    }

    /**
     * One cart line: a SKU of a good with its quantity; PackageId is set for a package line and
     * B2fNo for a gathering (B2F) line, 0 otherwise.
     */
    public static class AddShopCar {
        public String SpuId;
        public String SkuId;
        public int Qty;
        public int PackageId;
        public int B2fNo;

        public AddShopCar(String spuId, String skuId, int qty) {
            SpuId = spuId;
            SkuId = skuId;
            Qty = qty;
        }

        /**
         * No constructor sets B2fNo, so it stays 0 unless the caller assigns the field directly.
         */
        public AddShopCar(int packageId, String spuId, String skuId, int qty) {
            this(spuId, skuId, qty);
            PackageId = packageId;
        }
    }
}
