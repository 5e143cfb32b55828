package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 修改用户信息
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/modify_customer_information")
public class ModifyUserInfoParams extends RequestParams {

    /**
     * @param name 用户昵称
     * @param gender 性别
     * @param birthDay 生日
     * @param headPicture 头像
     */
    public ModifyUserInfoParams(String name, int gender, String birthDay, String headPicture) {
        // All four values are added on every call with no null or empty check, so there is no
        // partial update here.
        addParameter("Name", name);
        addParameter("Gender", gender);
        addParameter("BirthDay", birthDay);
        addParameter("HeadPicture", headPicture);
    }
}
