/*
 * Wraps the list of flash-sale rows held under a list response's data object.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SeckillListData {
    public ArrayList<SecKillModel> items;
}
