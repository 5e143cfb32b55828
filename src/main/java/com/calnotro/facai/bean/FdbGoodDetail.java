package com.calnotro.facai.bean;

import java.util.ArrayList;

/**
 * Limited price good detail with short-named fields.
 */
public class FdbGoodDetail {
	public String id;// 限价购ID
	public String g_i;// 商品ID
	public String g_n;// 商品名
	public String s_t;// 开始时间
	public String e_t;// 结束时间
	public String c_a;// 类目地址，以=分割
	public int g_q;// 参与数量
	public String c_n;// 商品类目
	public String c_t;// 商品配图文字
	public double f_p;// 底价
	public double g_p;// 商品列表价
	public ArrayList<FdbGoodRule> r;// 规则列表
	public ArrayList<FdbTemplate> p;
}
