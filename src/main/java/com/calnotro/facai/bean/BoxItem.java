/*
 * One box of a BinningItem. totalCount is stored as received and is not summed from detail here.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BoxItem implements Serializable {
	private static final long serialVersionUID = -88448683133853519L;
	public String boxId;
	public int totalCount;
	public ArrayList<BoxGood> detail;
}
