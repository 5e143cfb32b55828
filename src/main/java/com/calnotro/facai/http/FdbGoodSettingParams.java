/*
 * Request for bargain/bargain_save through FdbParamsBuilder with no constructor of its own;
 * callers fill the public fields before sending it.
 */
package com.calnotro.facai.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

// Field names are sent as request parameter names
@HttpRequest(path = "bargain/bargain_save", builder = FdbParamsBuilder.class)
public class FdbGoodSettingParams extends RequestParams {

    /**
     * Fields left unset keep Java defaults: null for the String fields and 0 or 0.0 for the
     * numbers.
     */
    public String  id;
    public int    p_i;
    public double g_p;
    public int    g_q;
    public long   s_t;
    public long   e_t;
    public int    freight;
    public double f_p;

    public String c_n;
    public String c_t;
    public String c_a;
    public int    r_id;

}
