/*
 * Sale category node with children in cate_item and an isCheck picker flag.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class WeishopSaleCateItem {

    public int cate_id;
    public String cate_name;
    public ArrayList<WeishopSaleCateItem> cate_item;
    //在选择器中标记
    public boolean isCheck;
    
    /**
     * True only if each child is checked, and also for a null or empty list; this node's own flag
     * is ignored.
     */
    public boolean allCheck(){
        if (cate_item != null) {
            for (WeishopSaleCateItem co : cate_item) {
                if (!co.isCheck) {
                    return false;
                }
            }
        }
        return true;
    }

}
