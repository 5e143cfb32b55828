/*
 * Sends the account, new password and DxCode value to the password-change endpoint as three
 * parameters with capitalized keys.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/modify_pwd")
public class ModifyPasswordParams extends RequestParams {

  public ModifyPasswordParams(String account, String pwd, String dxCode) {
    addParameter("Account", account);
    addParameter("Passwd", pwd);
    addParameter("DxCode", dxCode);
  }
}
