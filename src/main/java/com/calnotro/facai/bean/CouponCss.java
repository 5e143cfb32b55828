/*
 * Serializable holder for one coupon colour string.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class CouponCss implements Serializable {
    private static final long serialVersionUID = 3892111939882168108L;
    public String TypeColour;
}
