package com.calnotro.facai.bean;

public class WalletLogDetailResp extends CommonResp {
    /**
     * id : 14177
     * outTradeNo : 201902221210411786165007
     * transactionId : 4200000257201902220692255584
     * createTime : 2019-02-22 12:12:22
     * amount : 0.01
     * freight : 0
     * source : 微信支付
     * orderAmount : 0.01
     * remark :
     * status : 1
     * auditTime :
     * balance : 10.89
     * active_type : 8
     * account : 微信支付-充值
     */

    public int id;
    /**
     * A sample value is 24 digits, so it is kept as a String to avoid overflow.
     */
    public String outTradeNo;
    public String transactionId;
    public String createTime;
    public double amount;
    public double freight;
    /**
     * The sample shows 8 going with the recharge entry.
     */
    public int active_type;
    public String source;
    public double orderAmount;
    public String remark;
    public int status;
    public String auditTime;
    public double balance;
    public String account;
}
