/*
 * A serializable pair of a string key and a string value, with its own fixed serialVersionUID.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class KeystrValuestr implements Serializable {


    private static final long serialVersionUID = 1451145212572442443L;

    public String Key;

    public String Value;

}
