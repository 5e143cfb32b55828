/*
 * Holds the fields Gson fills from an ID-card recognition response and renders them as a labelled
 * text summary for the result view.
 */
package com.calnotro.facai.youtu;

import android.text.TextUtils;

import java.util.ArrayList;

public class IdCardResult {
    public String              name;
    public String              gender;
    public String              ethnicity;
    public String              birthDate;
    public String              address;
    public String              idNumber;
    public String              portraitImage;
    public String              emblemImage;
    public String              issuingAuthority;
    public String              validity;
    public ArrayList<String>   errors;

    /**
     * Builds up to three sections in a fixed order: personal fields only when name is non-empty,
     * issuing fields only when validity is non-empty, then errors when the list has entries; a
     * null field inside a shown section prints as "null".
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            sb.append("姓名：" + name);
            sb.append("；性别：" + gender);
            sb.append("；名族：" + ethnicity);
            sb.append("；生日：" + birthDate);
            sb.append("；住址：" + address);
            sb.append("；身份证号：" + idNumber +"\n");
        }

        // The issuing section is keyed on validity alone, so issuingAuthority is printed even when
        // it is empty.
        if (!TextUtils.isEmpty(validity)) {
            sb.append("签发机关：" + issuingAuthority);
            sb.append("；有效期：" + validity);
        }

        if (errors != null && errors.size() > 0) {
            sb.append("错误信息：" + errors.toString());
        }
        return sb.toString();
    }

}
