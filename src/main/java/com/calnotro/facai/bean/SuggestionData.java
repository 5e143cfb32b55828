/*
 * One page of feedback entries with the overall item count reported beside it.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SuggestionData {
    public int totalitems;
    public ArrayList<SuggestionItem> items;
}
