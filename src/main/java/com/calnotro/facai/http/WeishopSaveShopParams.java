/*
 * Holds the shop settings to save as public fields. Nothing sets them here, so callers fill them
 * in and xUtils sends each one under its field name.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = FdbParamsBuilder.class, path = "newapi/weishop/save")
public class WeishopSaveShopParams extends RequestParams {
    public int id;
    public String customer_name; //联系人
    public String shopbanner;//店铺banner
    public int order_pay; //支付金额
    public int order_charge; //定金
    public String order_freight; //运费类型
    public String freight; //运费
    public String customer_tel; //联系电话
    public String customer_addr; //店铺地址
    public String share_title;
    public String share_content;
    public String share_pic;
}
