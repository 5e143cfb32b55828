/*
 * Adds a list of plain keyword strings to the fields inherited from CommonResp.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class HotWordResp extends CommonResp {

    public ArrayList<String> items;

}
