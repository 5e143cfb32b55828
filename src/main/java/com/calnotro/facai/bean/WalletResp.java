/*
 * Wallet summary amounts, held as doubles, on top of the common response fields.
 */
package com.calnotro.facai.bean;

public class WalletResp extends CommonResp {

    /**
     * walletBalance : 0
     * availableBalance : 0
     */

    public double walletBalance;
    public double availableBalance;
    public double unpaidAmount;
    public double lockInAmount;
    public double non_present_amount;       //非佣金
}
