/*
 * One goods line inside a box, giving its category, name, sku, size, quantity and image.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class BoxGood implements Serializable {
	private static final long serialVersionUID = -2852964742011507635L;
	public String cateName;
	public String goodsName;
	public String sku;
	public String size;
	public int quantity;
	public String ImgUrl;

}
