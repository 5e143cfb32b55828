/*
 * One package's tracking: a status, a title line and its list of time/info entries.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TrackPackageItem {
    public int Status;
    public String TitleInfo;
    public ArrayList<TrackInfoTimeItem> Items;
}
