/*
 * Payment settings as plain strings for WeChat Pay and Alipay: ids, keys, partner and seller
 * values, and separate order and wallet notify URLs.
 */
package com.calnotro.facai.bean;

public class PayConfig {

    public String wxpay_mch_id;

    public String wxpay_app_id;

    public String wxpay_api_key;

    public String alipay_partner;

    public String alipay_seller;

    public String alipay_rsa_private;

    public String alipay_order_notify_url;

    public String alipay_wallet_notify_url;

    public String wxpay_order_notify_url;

    public String wxpay_wallet_notify_url;

}
