/*
 * Category tree node whose children sit in ItemsNode. getChild lets a leaf act as its own single
 * child, so callers always get a non-empty list to show.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryItem implements Serializable {

    private static final long serialVersionUID = 3459510760042840504L;
    public int SysNo;
    public String Name;
    public String ImagUrl;
    public String icon;
    public String active_icon;
    public int pid;

    public ArrayList<CategoryItem> ItemsNode;

    /**
     * Equality uses SysNo only.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return SysNo == ((CategoryItem) obj).SysNo;
    }

    /**
     * When there are no children, it builds a fresh one-element list holding a copy of this node.
     * pid and ItemsNode are not copied, so the copy's pid is 0. Edits to that list are lost on the
     * next call. When children exist, the live ItemsNode list itself is returned.
     */
    public ArrayList<CategoryItem> getChild() {
        if (ItemsNode == null || ItemsNode.size() == 0) {
            ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
            CategoryItem item = new CategoryItem();
            item.SysNo = SysNo;
            item.Name = Name;
            item.ImagUrl = ImagUrl;
            item.icon = icon;
            item.active_icon = active_icon;
            list.add(item);
            return list;
        }
        return ItemsNode;
    }
}
