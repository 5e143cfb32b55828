/*
 * Holds user profile data: identity and profile fields, customer-service manager contact details,
 * permission flags and wallet/binding switches. It also has two nested holders of the same shape.
 * getKeFu is the only method, combining the manager's name and phone into one display string.
 */
package com.calnotro.facai.bean;

public class UserModel {

    /**
     * 用户编号
     */
    public int SysNo;
    /**
     * 用户头像
     */
    public String HeadPicture;
    /**
     * 用户昵称
     */
    public String UserName;
    /**
     * 会员级别
     */
    public int UserLevel;
    /**
     * 性别
     * 0是男，1是女
     */
    public int Gender;
    /**
     * 出生日期
     */
    public String BirthDay;
    public String mobile;

    public boolean IsAudit;

    /**
     * 客服经理图像
     */
    public String CusMgPic;
    /**
     * 客服经理名称
     */
    public String CusMgName;
    /**
     * 客服经理电话
     */
    public String CusMgPhoneNo;
    /**
     * 售后时间
     */
    public String AfterSale;
    /**
     * 分享编号
     */
    public String ShareCode;
    /**
     * 均币抵扣权限
     */
    public boolean IsDiscount;
    /**
     * 订单记录权限
     */
    public boolean IsOrder;
    public String svipTime;
    public boolean isBindingWx;
    public Store fan;
    public Bargain kang;
    public boolean showWallet;


    /**
     * Appends the name then the phone with no separator, treating each null part as empty; for
     * example "Li" and "138" give "Li138", and both null give "".
     */
    public String getKeFu() {
        StringBuilder builder = new StringBuilder();
        builder.append(CusMgName == null ? "" : CusMgName);
        builder.append(CusMgPhoneNo == null ? "" : CusMgPhoneNo);
        return builder.toString();
    }

    public static class Store {

        public int s;
        public String u;
    }

    public static class Bargain {
        public int s;
        public String u;
    }
}
