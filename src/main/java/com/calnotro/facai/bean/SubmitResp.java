/*
 * Order submission result carrying the order id and order number on top of the common response
 * fields.
 */
package com.calnotro.facai.bean;

public class SubmitResp extends CommonResp {

    public String order_id;

    /**
     * 后台新增的订单编号
     * 新增时的订单号
     */
    public String order_no;
}
