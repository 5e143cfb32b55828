/*
 * One feedback entry: content, contact, attached image strings, submit and handle times as
 * strings, a numeric status and the handler.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SuggestionItem {
    public int SysNo;
    public String Content;
    public String ContactWay;
    public ArrayList<String> Imgs;
    public String SuggestTime;
    public String HandleTime;

    public int Status;

    public String HandlePerson;
}
