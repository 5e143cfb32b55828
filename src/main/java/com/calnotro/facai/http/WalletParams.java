/*
 * Requests the customer wallet and sets no parameters here, only the annotated path and builder.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(builder = CommonParamsBuilder.class, path = "api/customer/customer_wallet")
public class WalletParams extends RequestParams {

}
