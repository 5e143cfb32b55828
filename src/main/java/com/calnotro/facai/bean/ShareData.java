/*
 * Share payload whose fields are described inline; a fixed serialVersionUID keeps Java
 * serialization of instances stable.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class ShareData implements Serializable {
    private static final long serialVersionUID = -6571566554949238328L;
    public String link;         //分享链接
    public String img;          //图片
    public String title;        //标题
    public String des;          //描述
    public String url;          //小程序跳转地址

}
