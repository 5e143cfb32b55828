/*
 * Holds the marriage state as a boolean, unlike the int form in P2PBasicInfo, plus an int status.
 */
package com.calnotro.facai.bean;

public class P2PStatusData {
    public boolean marry_state;
    public int status;            // 承租人状态;0:审核未通过,1:审核通过
}
