/*
 * Wraps a ReturnData that holds the address, receiver and phone strings to show.
 */
package com.calnotro.facai.bean;

public class ReturnResp {

    public static class ReturnData {

        public String addr;

        public String receiver;

        public String tel;
    }

    public ReturnData showdata;

}
