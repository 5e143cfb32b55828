/*
 * A named home-page module with a HomePic list; isShow hides it only when ishidden is exactly "0".
 */
package com.calnotro.facai.bean;

import java.util.List;

public class HomeMod {

    public String name;

    public String ishidden;

    public String description;

    public List<HomePic> item;

    public boolean isShow(){
        // Null or any other text, such as "1", counts as shown.
        return !"0".equals(ishidden);
    }

}
