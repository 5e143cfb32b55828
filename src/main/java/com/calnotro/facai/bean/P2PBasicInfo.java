/*
 * A serializable set of workplace, residence, contact and bank-card fields. They are kept as
 * strings except the int codes for residence type, bank, marriage and number of children.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class P2PBasicInfo implements Serializable {
    public String busn_name;               // 单位名称
    public String reside_province;         // 居住地址（省）
    public String reside_city;             // 居住地址（市）
    public String reside_area;             // 居住地址（区县）
    public String reside_addr;             // 居住地址（详细）
    public String cust_tel;                // 联系电话
    public int resident_type;             // 住宅类型   0 集体宿舍
    public int open_bank_name;            // 开户行      0 招商银行
    public String bank_card_id;            // 银行卡号（*号分割的）
    public String bank_phone_no;           // 银行预留手机号
    public int marry_state;               //是否已婚;1:是,0:否
    public int children_number;
}
