/*
 * Repayment bank data: two RepayInfo blocks named ximu and dianrong, each with tips, a bank name
 * list, unpaid amounts for seven and thirty days and card details, plus top-level capital bank
 * fields and a message.
 */
package com.calnotro.facai.bean;

public class RepayBankData {

    public static class RepayInfo {

        public String tips;      // 温馨提示

        public String[] bankname_list;

        public double seven_day_unpaid;

        public double thirty_day_unpaid;

        public String open_bank_name; // 开户银行

        public String bank_card_id; // 银行卡号

        public String bank_account_name; // 户主

        public int iswithhold; //是否允许签约：  1：允许  0：不允许

        public String capitalBankName; // 银行名称

        public String capitalBankNo; // 银行卡

        public String  capitalOpenBank; // 支行名称
    }

    public RepayInfo ximu;
    public RepayInfo dianrong;

    public String capitalBankName; // 银行名称

    public String capitalBankNo; // 银行卡

    public String capitalOpenBank; // 支行名称

    public String msg;
}
