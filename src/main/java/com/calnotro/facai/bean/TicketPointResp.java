/*
 * Checkout pricing data: points, shipping fees, usable coupons, various amounts and an optional
 * debt order. Two helpers unwrap that debt order.
 */
package com.calnotro.facai.bean;

public class TicketPointResp {

    //均币
    public int PointNum;
    //物流费用
    public double LogisticPrice;
    //优惠券体精均币信息
    public TicketUseData CouponData;
    /**
     * 配送费智能升级
     */
    public double NoyokeLogisticPrice;
    public double NoyokeDiscount;
    public double DepositAmount;
    public double ConsumableAmount;
    public String PackageMsg;
    public DebtItem DebtOrderInfo;
    public String ConTips;

    /**
     * Returns 0 when no debt order is present, so totals can add it without a null check;
     * getDebtOrder instead returns null in that case.
     */
    public double getDebt() {
        if (this.DebtOrderInfo != null) {
            return this.DebtOrderInfo.amount;
        }
        return 0;
    }

    public String getDebtOrder() {
        if (this.DebtOrderInfo != null) {
            return this.DebtOrderInfo.order_id;
        }
        return null;
    }

}
