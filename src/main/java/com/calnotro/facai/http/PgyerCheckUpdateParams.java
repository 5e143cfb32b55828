/*
 * Asks an external update-check service whether a newer build exists, using the library's default
 * builder and the service's own host instead of CommonParamsBuilder.
 */
package com.calnotro.facai.http;

import core.AppInfo;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

/**
 * 蒲公英检查升级
 */
@HttpRequest(host = "http://www.pgyer.com", path = "apiv1/update/check", builder = DefaultParamsBuilder.class)
public class PgyerCheckUpdateParams extends RequestParams {
    public String agKey = "YOUR_PGYER_APP_KEY";
    public String buildNo = "";
    public String _api_key = "YOUR_PGYER_API_KEY";
    public String versionNo;

    public PgyerCheckUpdateParams() {
        // The version code from AppInfo is turned into text, so 12 becomes "12", and is sent as
        // versionNo in a multipart body.
        versionNo = String.valueOf(AppInfo.getVersionCode());
        setMultipart(true);
    }
}
