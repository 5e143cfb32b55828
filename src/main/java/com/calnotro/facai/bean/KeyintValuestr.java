/*
 * A serializable pair of an int key and a string value; the fixed serialVersionUID keeps
 * serialized forms matching across builds.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class KeyintValuestr implements Serializable {


    private static final long serialVersionUID = -2878926981189813730L;

    public int Key;

    public String Value;

}
