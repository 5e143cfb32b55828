/*
 * Adds a list of RecommendGood entries, named Items, to the CommonResp fields.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class RecommendGoodResp extends CommonResp {

    public ArrayList<RecommendGood> Items;


}
