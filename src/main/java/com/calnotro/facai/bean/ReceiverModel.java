/*
 * A serializable receiver address with an id and a name for each region level, the detailed
 * address, combined region strings and a default flag.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class ReceiverModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public int SysNo; // 收货人系统编号
    public String ReceiverName; // 收货人姓名
    public String ReceiverMobile; // 收货人手机
    public int ProvinceId; // 省编号
    public String Province; // 省名称
    public int CityId; // 市编号
    public String City; // 市名称
    public int DistrictId; // 区县编号
    public String District; // 区县名称
    public String Address; // 详细地址
    public boolean IsDefault;// true + 默认地址false 非默认地址

    public String PCDDescription; // 省市区名称 ,分隔

    public String PCDCode; // 省市区code ,分隔

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Only SysNo is compared, so two copies of one receiver match even when their edited
        // fields differ.
        return ((ReceiverModel) o).SysNo == this.SysNo;
    }

    @Override
    public String toString() {

        // Joins the three names with no separator; for example, "A", "B" and "C" give "ABC", and a
        // null part appears as "null".
        return Province + City + District;
    }
}
