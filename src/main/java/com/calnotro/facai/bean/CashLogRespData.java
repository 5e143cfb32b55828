/*
 * Groups CashLogItem entries under one month string.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class CashLogRespData {
    public String month;
    public ArrayList<CashLogItem> items;
}
