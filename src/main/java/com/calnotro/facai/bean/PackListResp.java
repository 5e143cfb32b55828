/*
 * Adds the list of PackageItem entries, named datas, to the CommonResp fields.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class PackListResp extends CommonResp {

    public ArrayList<PackageItem> datas;

}
