package com.calnotro.facai.bean;

/**
 * One return request row. myStatus codes run 1 to 10.
 */
public class ReturnListItem {
    public String rid;
    public String createTime;
    public int myStatus;///1:审核中 2:已驳回 3:已审核 4.售后已处理 5:商家收到货并处理(完成) 6:已完成 7:售后取消(申退单取消) 8:商家申退单取消 9:已撤销 10:退货中
    public double totalAmount;
}
