/*
 * Sends the package name, the device maker and model, and the OS release. The second constructor
 * chains to the first and adds the loan number on top.
 */
package com.calnotro.facai.http;

import android.content.Context;
import android.os.Build;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Records that the user agreed to the loan service agreement, with the device it was agreed on
 * (the app version goes with every request); with a loan number it records the agreement for
 * that loan.
 */
@HttpRequest(path = "api/p2p/agree", builder = CommonParamsBuilder.class)
public class AgreeParams extends RequestParams {

    public AgreeParams(Context ctx) {
        addParameter("app", ctx.getPackageName());
        // Manufacturer and model are joined with one space into a single parameter.
        addParameter("device", Build.MANUFACTURER + " " + Build.MODEL);
        addParameter("os_version", Build.VERSION.RELEASE);
    }

    public AgreeParams(Context ctx, int loan) {
        this(ctx);
        addParameter("loan", loan);
    }
}
