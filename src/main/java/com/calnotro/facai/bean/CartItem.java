/*
 * Shopping cart line that also works out its own unit price and status label. getPrice picks a
 * tiered amount from PriceStep when there is more than one tier. toBiLog turns the line into a
 * SkuBuy log entry, using that price and a sale type. toOrderSku copies the line into an
 * OrderSkuItem for order display. Type values 3 and 5 mark package and B2f goods.
 */
package com.calnotro.facai.bean;

import com.calnotro.facai.db.SkuBuy;

import java.io.Serializable;
import java.util.ArrayList;

public class CartItem implements Serializable {

	public static final long serialVersionUID = 2838747961978938774L;
	public int CateId;
	public String SpuId;
	public String SkuId;
	public int SkuSysNo;
	public String Name;
	public String SizeName;
	public String ImgUrl;
	public int Qty;
	public int Status;
	public int SkuStatus;
	/**
	 * New lines start out selected.
	 */
	public boolean isChecked = true;
	public double Price;
	public int Stock;
	public double LsPrice;
	public String BeiShuInfo;
	public double CutPrice;
	public String Tishi;
	public int Type;
	public int PackageId;// (int, optional): 组合商品ID ,
	public String PackageName;// (string, optional): 组合商品名称 ,
	public String UnitName;// (string, optional): 单位 ,
	public int PackageStatus;// (int, optional): 组合商品状态 ,
	public double PackagePrice;// (decimal, optional): 组合商品单价 ,
	public double PackageSkuOriginalPrice;// (decimal, optional): sku原始单价 ,
	public int PackageQuantity;// (int, optional): 数量 ,
	public double PackageDiscount;// (double, optional): 组合商品优惠价格 ,
	public int PackageSkuQuantity;// (int, optional): 每个组合商品sku需要的数量 ,
	public int SysId;// (int, optional): 唯一标识 ,
	public int B2fNo;
	public int BeiShu;
	public double DepositAmount;
	public int MinOrderQty;
	public int buy_min;
	public ArrayList<PriceStepItem> PriceStep;//(array[SkuStep], optional): 阶梯价格 ,

	public boolean isPackGood() {
		return Type == 3;
	}

	public boolean isB2fGood() {
		return Type == 5;
	}

	public boolean isPackOk() {
		return PackageStatus == 1;
	}

	/**
	 * Scans the tiers from last to first and returns the first amount whose quantity threshold Qty
	 * reaches. For tiers (1, 10.0), (10, 9.0), (50, 8.0) and Qty 20, index 2 fails, index 1
	 * matches, and the result is 9.0. The scan assumes the tiers are in ascending quantity order.
	 * If Qty is below every threshold, or there is no tiering, the base Price is returned.
	 */
	public double getPrice() {
		if (isStep()) {
			for (int i = PriceStep.size() - 1; i >= 0; i--) {
				if (Qty >= PriceStep.get(i).quantity) {
					return PriceStep.get(i).amount;
				}
			}
		}
		return Price;
	}

	public boolean isStep() {
		// A list with a single tier does not count as tiered, so that item is priced at Price.
		return PriceStep != null && PriceStep.size() > 1;
	}

	/**
	 * Status 1, 3 and 4 give the labels "partly off shelf", "off shelf" and "sale stopped". Any
	 * other value, including 0 and 2, gives "on shelf".
	 */
	public String getStatus() {

		switch (Status) {
			case 1:
				return "部分下架";
			case 3:
				return "下架";
			case 4:
				return "停售";

			default:
				return "上架";
		}
	}

	/**
	 * SpuId must hold a decimal int, or Integer.parseInt throws NumberFormatException.
	 */
	public SkuBuy toBiLog() {
		SkuBuy skuBuy = new SkuBuy();
		skuBuy.sku = SkuId;
		skuBuy.size = SizeName;
		skuBuy.price = getPrice();
		skuBuy.goods_id = Integer.parseInt(SpuId);
		// Tiering takes priority, so a tiered package good is logged as 4, not 3. B2f goods fall
		// to 1 unless they are tiered.
		if (isStep()) {
			skuBuy.sale_type = 4;
		} else if (isPackGood()) {
			skuBuy.sale_type = 3;
		} else {
			skuBuy.sale_type = 1;
		}
		skuBuy.qt = Qty;
		return skuBuy;
	}

	public OrderSkuItem toOrderSku(){
		OrderSkuItem skuItem = new OrderSkuItem();
		skuItem.Name = Name;
		skuItem.SizeName = SizeName;
		skuItem.ImgUrl = ImgUrl;
		skuItem.Qty = Qty;
		// The String SkuId fills SkuSysno. Price below is the base Price, not the tiered getPrice
		// value.
		skuItem.SkuSysno = SkuId;
		skuItem.Stock = Stock;
		skuItem.SpuId = SpuId;
		skuItem.Price = Price;
		skuItem.Type = Type;
		skuItem.PackageId = PackageId;
		skuItem.PackageName = PackageName;
		// The totals scale by package count. For example, PackagePrice 25.0 and PackageQuantity 2
		// give 50.0.
		skuItem.PackageTotalPrice = PackagePrice * PackageQuantity;
		skuItem.PackageTotalDiscount = PackageDiscount * PackageQuantity;
		skuItem.PackageStatus = PackageStatus;
		return skuItem;
	}
}
