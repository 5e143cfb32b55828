/*
 * Plain account record whose identity is its account_id.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class AccountItem implements Serializable {
    public int account_id;
    public String account;
    public String account_name;
    public int account_type;

    /**
     * Two items are equal when both are AccountItem and their account_id values match; account,
     * account_name and account_type are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof AccountItem
                && account_id == ((AccountItem) obj).account_id;
    }

    /**
     * True only for account_type 2; every other value, including the default 0, gives false.
     */
    public boolean isAli() {
        return account_type == 2;
    }
}
