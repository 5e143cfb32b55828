/*
 * Generic response that adds a typed data payload and an int version.
 */
package com.calnotro.facai.bean;

public class DataResp<T> extends CommonResp {
    public T data;
    public int version;
}
