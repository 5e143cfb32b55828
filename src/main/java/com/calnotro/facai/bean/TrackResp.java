/*
 * Tracking response holding express and logistics company lists, a further company list in datas,
 * and the last tracked company.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class TrackResp extends CommonResp {
    public ArrayList<TrackItem> ExressCompanyList;
    public ArrayList<TrackItem> LogisticsCompanyList;
    public String LastTrackingCompany; // 最后一个追踪物流
    public ArrayList<TrackItem> datas;
}
