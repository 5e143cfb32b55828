/*
 * A category node whose children sit in cate, with isCheck marking selection in a picker.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeishopCateItem {
    public int cate_id;
    public String cate_name;
    public String img;
    public ArrayList<WeishopCateItem> cate;
    public ArrayList<WeishopCateItem> recommend_list;
    //在选择器中标记
    public boolean isCheck;
    
    /**
     * True when every child in cate is checked, and also when cate is null or empty; this node's
     * own isCheck is not consulted.
     */
    public boolean allCheck(){
        if (cate != null) {
            for (WeishopCateItem co : cate) {
                if (!co.isCheck) {
                    return false;
                }
            }
        }
        return true;
    }

}
