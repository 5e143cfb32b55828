package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * One item in a return request. returnReason codes are listed on the field.
 */
public class ReturnEditItem {
    public int id;//申退单详情id
    public int returnAmount;// 退货数量
    public int returnReason;// 1:西服做工不合格 2:不合体 3:颜色不喜欢 4:其它原因
    public int packageId;//套餐id
    public String remarks;// 退货理由——其它原因 输入
    public ArrayList<String> imgs;// 提供退货图片的服务器与地址
    public ArrayList<String> imgpath;
    public double unitPrice;// 单价
    public String goodsName;// 商品名称
    public String packageName;//套餐名称
    public double ApportionProAmount; //优惠后金额
    public String img;//商品图片
    public String size;// 商品规格
    public String idOrder;//订单号
    public int returnGoodsCartSysNo;//退货商品系统编号
    public int deliveryAmount;//可退货数量
    public String goodsId;// 商品id
    public String skuId;//skuid
    public int ReQty;
}
