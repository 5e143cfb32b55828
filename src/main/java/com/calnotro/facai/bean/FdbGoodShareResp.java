/*
 * Data for a share view. It holds image urls, product info, store info, marks and a QR code
 * string. FdbGood.getInfo joins the product's name and its non-empty details into one string,
 * split by a divider. FdbMark and FdbStore are plain holders.
 */
package com.calnotro.facai.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class FdbGoodShareResp {
    public ArrayList<String> imgsrc;
    public FdbGood goods;
    public FdbStore merchant;
    public ArrayList<FdbMark> icon;

    public String qrCode;// (string, optional): 二维码图片的base64编码 ,

    public static class FdbGood {
        public String goodsname;
        public String cate_name;
        public String bedsize;
        public String propertie;
        public String url;

        /**
         * Starts with goodsname, then adds the divider and each of cate_name, bedsize and
         * propertie that is non-empty. For name "Quilt", an empty cate_name, bedsize "1.8m" and
         * divider " ", the result is "Quilt 1.8m".
         */
        public String getInfo(String divider) {
            StringBuilder sb = new StringBuilder(goodsname);
            if (!TextUtils.isEmpty(cate_name)) {
                sb.append(divider);
                sb.append(cate_name);
            }
            if (!TextUtils.isEmpty(bedsize)) {
                sb.append(divider);
                sb.append(bedsize);
            }
            if (!TextUtils.isEmpty(propertie)) {
                sb.append(divider);
                sb.append(propertie);
            }
            return sb.toString();
        }

        /**
         * Uses a newline divider, so each part sits on its own line.
         */
        public String getInfo(){
            return getInfo("\n");
        }
    }

    public static class FdbMark {
        public String title;
        public String path;
        public int width;
        public int height;
    }

    public static class FdbStore {
        public String header_pic;// (string, optional): 门店头像 ,
        public String title;// (string, optional): 门店名 ,
        public String addr;// (string, optional): 门店地址 ,
        public String tel;// (string, optional): 门店电话 ,
    }
}
