/*
 * Plain holder filled from a send-code response; both fields are public with no logic attached.
 */
package com.calnotro.facai.bean;

public class SendCodeRespData {
    /**
     * 重新请求验证码的时间间隔(秒)
     */
    public int retransmissionTime;
    public String identifyingCode; //验证码
}
