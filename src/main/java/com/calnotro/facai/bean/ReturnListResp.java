/*
 * Adds the list of ReturnListItem entries, named item, to the CommonResp fields.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class ReturnListResp extends CommonResp {

	public ArrayList<ReturnListItem> item;

}
