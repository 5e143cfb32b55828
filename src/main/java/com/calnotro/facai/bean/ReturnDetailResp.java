package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Return request detail. Status codes are listed on the field.
 */
public class ReturnDetailResp extends CommonResp {
    public int status; //申请状态 1: 审批中 2: 已驳回 3: 已审批 4: 自动审批通过
    public String rid;// 申退单号id
    public String express;// 快递
    public String expressOddNumber;// 快递单号
    public int freightWay;// 运费承担方 0:自己 1:让售方
    public double freight;// 预估运费
    public double totalAmount;//退款总额
    public ArrayList<String> company;
    public ArrayList<ReturnEditItem> item;
    public ArrayList<String> logistics_pic; //物流图片地址
    public ArrayList<RejectInfo> rejected;

    public static class RejectInfo {
        public String create_time;
        public String msg;
    }
}
