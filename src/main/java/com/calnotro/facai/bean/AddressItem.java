/*
 * Delivery address record that checks its own input and splits combined codes into separate
 * fields. hasEmpty checks the form fields in order and shows a toast for the first problem.
 * setPCDCode and setPCDDescription take a three-part dash-joined string and fill the province,
 * city and district fields from it. toString joins the three name fields.
 */
package com.calnotro.facai.bean;

import android.text.TextUtils;

import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.ToastUtils;

import java.io.Serializable;

public class AddressItem implements Serializable {

    private static final long serialVersionUID = -3285934247469522704L;
    public int SysNo;
    public String ReceiverName;
    public String ProvinceId;
    public String Province;
    public String CityId;
    public String City;
    public String DistrictId;
    public String District;
    public String Address;
    public String ReceiverMobile;
    public String PCDCode;
    public String PCDDescription;
    public int Auditor;
    public boolean IsDefault;

    /**
     * Returns true only when Auditor equals 1.
     */
    public boolean enable() {
        return Auditor == 1;
    }

    /**
     * Equality uses SysNo only, so two edits of the same saved address compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return SysNo == ((AddressItem) obj).SysNo;
    }

    /**
     * Returns true when the form is incomplete. It stops at the first failed check, so the user
     * sees one toast at a time, in this order: receiver name, phone, district, street address.
     */
    public boolean hasEmpty() {
        if (TextUtils.isEmpty(ReceiverName)) {
            ToastUtils.showShortToast("请填写收货人");
            return true;
        }
        // Either check passing is enough, so a value that passes isMobile or isPhone is accepted.
        if (!PhoneUtils2.isMobile(ReceiverMobile)
                && !PhoneUtils2.isPhone(ReceiverMobile)) {
            ToastUtils.showShortToast("请填写正确的手机号");
            return true;
        }
        // Province and city are not checked here; a chosen district needs both its id and its
        // name.
        if (TextUtils.isEmpty(DistrictId)||TextUtils.isEmpty(District)) {
            ToastUtils.showShortToast("请选择地区");
            return true;
        }
        if (TextUtils.isEmpty(Address)) {
            ToastUtils.showShortToast("请填写地址");
            return true;
        }

        return false;
    }

    /**
     * Always stores the raw code, but sets the three ids only when the split gives exactly three
     * parts. For example, "p1-c2-d3" sets ProvinceId "p1", CityId "c2" and DistrictId "d3". A
     * two-part or empty code leaves the old ids in place.
     */
    public void setPCDCode(String pCDCode) {
        PCDCode = pCDCode;
        if (!TextUtils.isEmpty(PCDCode)) {
            String[] temp = PCDCode.split("-");
            if (temp.length==3){
                ProvinceId = temp[0];
                CityId = temp[1];
                DistrictId = temp[2];
            }
        }
    }

    /**
     * Works the same way as setPCDCode, but fills Province, City and District from a three-part
     * description.
     */
    public void setPCDDescription(String pCDDescription) {
        PCDDescription = pCDDescription;
        if (!TextUtils.isEmpty(PCDDescription)) {
            String[] temp = PCDDescription.split("-");
            if (temp.length==3){
                Province = temp[0];
                City = temp[1];
                District = temp[2];
            }
        }
    }

    /**
     * Joins the names with no separator, and Java string concatenation turns a null part into the
     * text "null".
     */
    @Override
    public String toString() {
        return Province + City + District;
    }
}
