package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SignInfo {
    /**
     * "SignRule": [
     * "每天可以签到一次",
     * "跟3个好友交换名片，就可以获得1张10元代金券"
     * ],
     * "SingDays": 0,
     * "IsSign": false,
     * "CouponNb": 0,
     * "Point": 0,
     * "PointInfo": "5均币",
     * "SignTotalPoint": 18
     */

    public int SingDays;
    /**
     * The key is spelled SingDays, so this name must not be corrected.
     */
    public boolean IsSign;
    public int CouponNb;
    /**
     * 签到每次获得均币
     */
    public int Point;
    public ArrayList<String> SignRule;
    /**
     * A display string such as "5均币", while Point is numeric.
     */
    public String PointInfo;
    public int SignTotalPoint;

}
