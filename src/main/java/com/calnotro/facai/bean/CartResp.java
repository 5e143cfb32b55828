/*
 * Cart response holding the cart lines together with coupon, contract, stop-order and
 * freight-offer data.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class CartResp extends CommonResp {
	public ArrayList<CartItem> Datas;
	public boolean hasCoupons;
	public int B2fNum;//b2f 的数量
	public String ConTips;//合同提醒
	public ArrayList<CouponsItem> stepCoupons;
	public boolean IsStopOrder;//是否停单：true-停单，false-正常，停单后不可使用购物车
	public String IsStopOrderMsg;//停单禁单提示：如：很抱歉我台已进入备货期，暂停开单，请谅解！非常抱歉，我们的员工正在紧急赶往现场处理。
	public int FreeConQty;// (int, optional): 满X件减免X元物流费 ,
	public double FreeConMoney;// (decimal, optional): 满X件减免X元物流费

	/**
	 * A coupon threshold paired with its total discount. There is no logic here.
	 */
	public static class CouponsItem{
		public double if_amount;
		public double total_discount_amount;
	}
}
