/*
 * One wallet ledger row matching the JSON sample below; extraItem nests further rows of the same
 * type, so rows can form a tree.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WalletLogItem {
    /**
     * "id": 110,
     * "createTime": "2019-01-23 18:46:12.133",
     * "active_type": 7,
     * "source": "活动转入",
     * "amount": 18.99,
     * "balance": 70.58
     */

    public int id;
    public String createTime;
    public String source;
    public double amount;
    public double balance;
    public int active_type;
    public ArrayList<WalletLogItem> extraItem;
}
