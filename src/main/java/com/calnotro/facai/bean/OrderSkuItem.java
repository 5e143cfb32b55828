package com.calnotro.facai.bean;

import java.io.Serializable;

/**
 * One SKU line in an order detail. Type decides whether the package price fields apply.
 */
public class OrderSkuItem implements Serializable {

    public String Name;//商品名称
    public String ImgUrl; // 商品图片
    public int Qty; //购买数量
    public double Price; // 单价
    public double LsPrice; //售价
    public String SizeName; //规格
    public String SkuSysno; //SKU编号
    public String SpuId; //SPU编号
    public double ApportionProAmount; //优惠后金额
    public int Stock; //库存
    public long delivery_time; //码上送时间
    public int ReQty;  //可退货数量, 0不能申请退货
    public int B2fNo; //前台单号

    public String PackageName; // 套餐名称 对应key PackageName
    public int Type;//0 普通商品(key PackageTotalPrice) 1 套餐商品（key PackageTotalPrice PackageTotalDiscount）
    public int PackageId;//套餐id
    public double pro_apportion_amount; //优惠前金额
    public double PackageTotalPrice; //套餐价格
    public double PackageTotalDiscount; //套餐优惠金额
    public double consumables; //耗材
    public int tuihuo; //退货与否,1:是
    public int tuihuoQuantity; //退货数量
    public int PackageStatus; //是否满足套餐条件 1 满足 0 不满足
    public int OrderItemSysNo;


    /**
     * Only PackageStatus 1 counts as meeting the package terms.
     */
    public boolean isPackOk(){
        return PackageStatus == 1;
    }

}
