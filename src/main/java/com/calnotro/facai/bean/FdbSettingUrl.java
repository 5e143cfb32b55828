/*
 * Builds per-user urls, each by joining domain, a path field and the current user's SysNo.
 */
package com.calnotro.facai.bean;

import com.calnotro.facai.App;

public class FdbSettingUrl {
    public String domain;
    public String startbargain;
    public String rule;
    public String shop;
    public String order;
    public String goods;
    public String qrcode;

    /**
     * Needs a logged-in user, since App.getUserModel() is read on every call.
     */
    public String getStartBargain() {
        // For domain "a", startbargain "b" and SysNo 7, the result is "ab7". A null part becomes
        // the text "null".
        return domain + startbargain + App.getUserModel().SysNo;
    }

    public String getRule() {
        return domain + rule + App.getUserModel().SysNo;
    }

    public String getShop() {
        return domain + shop + App.getUserModel().SysNo;
    }

    public String getOrder() {
        return domain + order + App.getUserModel().SysNo;
    }

    public String getGoods() {
        return domain + goods + App.getUserModel().SysNo;
    }

    public String getQrcode() {
        return domain + qrcode + App.getUserModel().SysNo;
    }
}
