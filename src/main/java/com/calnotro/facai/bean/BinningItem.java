/*
 * Serializable packing record for one invoice. It holds a list of boxes, each of which lists its
 * goods.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BinningItem implements Serializable {

	private static final long serialVersionUID = 7035659946579402221L;
	public String invoiceId;
	public ArrayList<BoxItem> items;
}
