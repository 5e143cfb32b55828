/*
 * A plain holder of one int and one string, with no logic.
 */
package com.calnotro.facai.bean;

public class FdbTemplate {
    public int p_i;
    public String p_img;
}
