package com.calnotro.facai.http;

import android.text.TextUtils;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 注册
 */
@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/register")
public class RegParams extends RequestParams {

  /**
   * @param account 账号 required
   * @param passwd 密码
   * @param nickName 用户昵称（未提交）
   * @param verifyCode 短信验证码
   * @param province 省份
   * @param city 城市
   * @param district 地区
   * @param sourceMan 推荐人
   */
  public RegParams(String account, String passwd, String nickName, String verifyCode, String province, String city, String district,
      String sourceMan) {
    // Uses the same Account, Passwd and DxCode keys as ModifyPasswordParams; nickName is never
    // sent.
    addParameter("Account", account);
    addParameter("Passwd", passwd);
    addParameter("DxCode", verifyCode); // required
    addParameter("Province", province);
    addParameter("City", city);
    addParameter("District", district);

    // The referrer is optional: code and type 1 are sent only when sourceMan is non-empty.
    if (!TextUtils.isEmpty(sourceMan)) {
      addParameter("code", sourceMan);
      addParameter("type", 1);
    }
  }
}
