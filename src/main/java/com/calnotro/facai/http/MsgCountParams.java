/*
 * Requests the customer's message count and adds no parameters of its own beyond what the shared
 * builder supplies.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * 获取消息数量
 */

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/getCustomerMsgCnt")
public class MsgCountParams extends RequestParams {

  public MsgCountParams() {
  }

}
