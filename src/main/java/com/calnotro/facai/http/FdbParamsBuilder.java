/*
 * Variant of CommonParamsBuilder for the requests that name it. It replaces the key, builds URLs
 * from the ApiUrls.DatabaseConfig base, and adds the user ids.
 */
package com.calnotro.facai.http;

import com.calnotro.facai.App;

import core.ApiUrls;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

public class FdbParamsBuilder extends CommonParamsBuilder {

    @Override
    protected String getKey() {
        // This fixed value is returned in place of the parent's key.
        return "SIGN_KEY_PLACEHOLDER";
    }

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
        // The annotation path follows the base after a slash, so a request for bargain/index
        // becomes the base URL, a slash, then bargain/index.
        return ApiUrls.DatabaseConfig.getBaseUrl() + "/" + httpRequest.path();
    }

    @Override
    public void buildParams(RequestParams params) {
        // super.buildParams is not called. With no user model, nothing is added; otherwise uid and
        // sid both carry the user's SysNo.
        if (App.getUserModel() != null) {
            params.addParameter("uid", App.getUserModel().SysNo);
            params.addParameter("sid", App.getUserModel().SysNo);
        }
    }
}
