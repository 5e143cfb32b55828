/*
 * A region node that nests children of its own type in list; toString gives only the name, or null
 * if none is set.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class P2PAddress {


    public ArrayList<P2PAddress> list;

    public String code;

    public String name;


    @Override
    public String toString() {
        return name;
    }
}
