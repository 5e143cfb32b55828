package com.calnotro.facai.bean;

/**
 * One P2P purchase record.
 */
public class P2PItem {

	public String code; // 白领贷 YiDai 小米 XiaoMi Ind: 乐米贷
	// Elc: 逸蔻

    public String loan_status; //0 不满足购买条件 1接受邀请(邀标) 3购买成功(邀标)

	public double apply_bal; // 购买的金额

	public String loan_period; // 购买的周期

	public String action_date; // 购物时间

	public String end_date; // 结束时间

	public String url; //购买链接

	public String out_list_code; // 借款编号

	public double inte; // 已获取利息

	public int load_no; // 垫款笔数

    public String xm_list_code; //贷款编号

    /**
     * Exact match on code "ximu". Null gives false.
     */
    public boolean isXiMu() {
        return "ximu".equals(code);
    }
}
