/*
 * Pairs an int points figure with a PointPageData page of records.
 */
package com.calnotro.facai.bean;

public class QueryPointData {

	public int PointNub;

	public PointPageData PageData;

}
