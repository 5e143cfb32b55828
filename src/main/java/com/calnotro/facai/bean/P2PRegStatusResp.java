/*
 * Wraps a nested Data object whose single int flag records the binding status.
 */
package com.calnotro.facai.bean;

public class P2PRegStatusResp extends CommonResp {

    public static class Data {
        public int eqianb_flag;        // 0:未绑定，1：已绑定
    }

    public Data data;

}
