/*
 * Built from an OrderSkuItem, which fixes the line's SKU, SPU and order-item ids. The other public
 * fields start at null or 0 and are filled later by the screen.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.bean.OrderSkuItem;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Puts one order line into the return cart. The screen fills the public fields while the user
 * edits (count, reason, description, pictures); they are sent as request parameters of the same
 * names when the request goes out.
 */
@HttpRequest(path = "api/returngoods/add_return_goods_cart", builder = CommonParamsBuilder.class)
public class AddReturnParams extends RequestParams {

    /**
     * Order number.
     */
    public String idOrder;
    /**
     * skuId takes the item's SkuSysno value.
     */
    public String skuId;
    public String spuId;
    public int orderItemSysNo;
    /**
     * Number of pieces to return.
     */
    public int returnAmount;
    /**
     * Index of the chosen reason plus one; 0 while none is chosen.
     */
    public int returnReason;
    /**
     * Description of the problem.
     */
    public String remarks;
    /**
     * Uploaded picture URLs joined by ','.
     */
    public String pic;

    /**
     * Only the three ids are copied here; idOrder is not set by the constructor and stays null
     * until the caller assigns it.
     */
    public AddReturnParams(OrderSkuItem item) {
        skuId = item.SkuSysno;
        spuId = item.SpuId;
        orderItemSysNo = item.OrderItemSysNo;
    }
}
