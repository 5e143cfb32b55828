/*
 * Request for api/customer/login through CommonParamsBuilder. The account is sent as given, while
 * Password carries only the result of PasswordEncoder.encode on the key argument.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.utils.PasswordEncoder;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(path = "api/customer/login", builder = CommonParamsBuilder.class)
public class LoginParams extends RequestParams {

    public LoginParams(String word, String key) {
        addParameter("Account", word);
        addParameter("Password", PasswordEncoder.encode(key));
    }
}
