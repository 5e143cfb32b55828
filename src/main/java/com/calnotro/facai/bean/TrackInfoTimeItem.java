/*
 * One tracking entry pairing a time string with its description text.
 */
package com.calnotro.facai.bean;

public class TrackInfoTimeItem {
    public String Time;
    public String Info;
}
