package com.calnotro.facai.bean;

public class TicketUseInfo {

    /**
     * 单个抵扣
     * "coupon_type":1,	//优惠券  1  均币 9
     * "is_repeat":0,  	//是否可以同用
     * "if_number":1,	//起始数量
     * "if_amount":200, 	//起始金额
     * "ada":10, 	//抵扣金额 或者 抵扣 均币
     * "tda":5414	//抵扣全部金额
     */

    public int coupon_type;
    public int is_repeat;
    public int if_number;
    public double if_amount;
    public double ada;
    public double tda;

}
