package com.calnotro.facai.bean;

/**
 * Share content with password and whether it was shared.
 */
public class FdbGoodShare {
	public String title;// (string, optional): 分享标题 ,
	public String describe;// (string, optional): 分享描述 ,
	public String url;// (string, optional): 分享地址 ,
	public String pic;// (string, optional): 分享主图 ,
	public String passwd;// (string, optional): 口令
	public boolean isshare;//是否分享过
}
