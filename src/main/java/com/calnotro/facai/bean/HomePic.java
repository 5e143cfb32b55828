/*
 * One picture slot of a HomeMod: image, link, name, an integer option type, and string data,
 * category and price.
 */
package com.calnotro.facai.bean;

public class HomePic {

    public int optiontype;
    public String link_url;
    public String link_image;
    public String link_name;
    public String data;

    public String categoryname;

    public String price;

}
