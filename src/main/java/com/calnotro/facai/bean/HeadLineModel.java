/*
 * One headline entry, a title with its link; HomeData holds a list of these.
 */
package com.calnotro.facai.bean;

public class HeadLineModel {

	public String post_title;

	public String url;

}
