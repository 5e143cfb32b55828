/*
 * Response carrying a list of CategoryItem trees.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class FindGoodResp extends CommonResp {
    public ArrayList<CategoryItem> items;
}
