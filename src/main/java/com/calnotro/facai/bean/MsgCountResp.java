/*
 * Carries two message counts, a general count and a system-message count, beside the CommonResp
 * fields.
 */
package com.calnotro.facai.bean;

public class MsgCountResp extends CommonResp {

	public int count;

	public int sys_msg_count;

}
