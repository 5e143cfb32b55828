/*
 * Three balance figures as doubles, alongside a list of P2PItem entries.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class P2PData {

	public double total_bal; // 总金额
	
	public double available_bal; // 可用金额
	
	public double spending_bal; // 待投金额
	
	public ArrayList<P2PItem> list;

}
