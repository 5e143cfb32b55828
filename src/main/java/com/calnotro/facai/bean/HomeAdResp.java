/*
 * A home-screen ad response: a list of HomeAdItem entries, each with content, link, image and
 * integer option and flag fields, added to CommonResp.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HomeAdResp extends CommonResp{
	
	public static class HomeAdItem{
		
		public String content;
		public String id;
		public String url;
		public int sysNO;
		public int optType;
		public int isRepeat;
		public int isClose;
		public String imgUrl;
		
		
    
	}

	public ArrayList<HomeAdItem> items;
	
}
