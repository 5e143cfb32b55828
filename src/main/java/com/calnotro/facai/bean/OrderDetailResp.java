/*
 * The detail of one order as decoded from a response: status codes, amounts, its SKU lines,
 * receiver data, a nested BaiLingStatus and a DebtItem. The helper methods read only the status
 * ints or the DebtItem, so each answer depends on how the server fills those fields.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class OrderDetailResp extends CommonResp {

    public String OrderId;

    public int PayStatus; // 0 未付款 1 订单取消 2 已付款 3已签收 4已评价 5退款 6全部退货

    public int Type; // 1私模 0公模

    public int is_cancel; //1 已取消订单 0 未取消

    public int TimeOut; // 0 未过期 1已过期

    public String ExpireTime; //未付款取消时间

    public int isDone; //1 可以申请退货 0 不可以申请退货

    public ArrayList<String> returnPrompt; //退货提示

    public String ConTips; //退货成功提示

    public int returnPromptStrat;

    public int returnPromptEnd;

    public ArrayList<OrderSkuItem> Sku;

    public int isAblePayBalance; //1 可使用钱包支付 0 不可使用钱包支付

    public int isPaidDepositAmount; //1 已支付账期定金 0 未支付

    public String CreateTime;

    public double OrderAmount;

    public double PaidAmount;

    public double PayAmount;

    public double ChargeRate; //手续费

    public double CouponProAmount; // 代金券抵扣

    public double DepositAmount; //账期定金

    public double HAmount; // 乐币抵扣

    public double IntegralProAmount; // 积分抵扣

    public double OtherProAmount; // 其他方式抵扣

    public double AvailableBal; //可用钱包余额

    public BaiLingStatus bl_status;

    public boolean LoanStatus; // 白领贷付款状态

    public double WalletBalance;

    public double proAmount;

    public double Freight; //运费

    public String Address;

    public String PCD; //区域

    public String ReceiverName;

    public String ReceiverMobile;

    public static class BaiLingStatus {

        public double minAmount; // 每次可以支付的最低额度

        public double amount; // 剩余额度

        public double avAmount;
    }

    public DebtItem DebtOrderInfo;

    /**
     * 是否可以支付: 支付状态不为3且订单未取消
     */
    public boolean canPay() {
        // For example, PayStatus 0 with is_cancel 0 gives true, while PayStatus 3 gives false
        // whatever is_cancel holds.
        return PayStatus != 3 && is_cancel == 0;
    }

    public boolean canReturn() {
        // Only an isDone of exactly 1 allows a return; 0 or any other value does not.
        return isDone == 1;
    }

    public double getDebt() {
        if (DebtOrderInfo != null) {
            // Returns 0 when no DebtOrderInfo was sent, so the result can go into totals without a
            // null check.
            return DebtOrderInfo.amount;
        } else {
            return 0;
        }
    }


}
