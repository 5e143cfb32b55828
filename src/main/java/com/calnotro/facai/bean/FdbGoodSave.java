package com.calnotro.facai.bean;

import java.io.Serializable;

/**
 * Share data saved after setup; Serializable so it can be passed along.
 */
public class FdbGoodSave implements Serializable {
	private static final long serialVersionUID = 5299213100248200795L;
	public String share_title;// (string, optional): 分享标题 ,
	public String share_content;// (string, optional): 分享描述 ,
	public String share_pic;// (string, optional): 分享主图 ,
	public String url;// (string, optional): 分享地址 ,
}
