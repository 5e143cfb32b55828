/*
 * Holds one int and one text field, as its field comments describe.
 */
package com.calnotro.facai.bean;

public class FdbGoodRule {
	public int r_i;// 规则ID
	public String r_t;// 规则文本
}
