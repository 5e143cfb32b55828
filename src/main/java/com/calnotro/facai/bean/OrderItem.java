/*
 * One order in a list, which may hold sub-orders of the same type. getStatus maps OrderStatus 1 to
 * 4 to fixed labels and returns an empty string for any other value, such as 0 or 5. isNym checks
 * Channel for the exact text "noyoke".
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class OrderItem {

    // 0 未付款 1 等待付款 2 已付款 3 配货中 4 已出库 5 出库中 6 收银台复核 7 已签收 8 已完成 9
    // 10已删除 11 已评价 12 已作废

    public String OrderNo;

    public ArrayList<String> Items;

    public String CreateTime;

    public String ExpireTime;

    public int OrderType; //1私模 0公模

    public int PayStatus;

    public int OrderStatus;

    public int IsPaidDepositAmount;//是否预付定金 0未付 1 已付

    public int IsAblePayBalance; //是否可以钱包支付 1 是 0否

    public double PayAmount;

    public int Quantity;

    public String Channel;//渠道

    public ArrayList<OrderItem> SubOrderList; //子订单

    public String getStatus() {
        String status = "";
        switch (OrderStatus) {
            case 1:
                status = "未付款";
                break;

            case 2:
                status = "已付款";
                break;
            case 3:
                status = "已发货";
                break;
            case 4:
                status = "已作废";
                break;
        }
        return status;
    }

    public boolean hasChildOrder() {
        // False for both a null list and an empty one.
        return SubOrderList != null && SubOrderList.size() > 0;
    }

    public boolean isNym() {
        return "noyoke".equals(Channel);
    }
}
