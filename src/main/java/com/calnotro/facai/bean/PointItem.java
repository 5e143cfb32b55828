/*
 * One points change record with old, change and new values as ints, a change type, source fields
 * and text notes.
 */
package com.calnotro.facai.bean;

public class PointItem {

    public int SysNo;

    public String SourceDetail;

    public int ChangeType; // 0 为获得 1为消费

    public int NewValue;

    public String OpDateTime;

    public int PointsSysNo;

    public String Memo;

    public String SouceVoucherNo;

    public int ChangeValue;

    public int OldValue;

    public String Remark;

    public int SourceType;

}
