/*
 * Carries a flash-sale product detail response: SKUs, images, introduction text, video and
 * parameter pairs on top of the common response fields. Name, category, price, flash price,
 * collection flag and SpuId come from the first SKU only. getSaleNum and getStock add up every
 * SKU. Each getter falls back to an empty string or zero when SkuList is null or empty.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class SeckillDetailResp extends CommonResp {
    public ArrayList<DetailSku> SkuList;
    public ArrayList<String> ImgUrl;
    //介绍
    public String ImageDetails;
    public String video;
    //参数
    public ArrayList<KeystrValuestr> PropertieList;
    public int down_level;

    public String getCategoryName() {
        if (SkuList != null && SkuList.size() > 0) {
            return SkuList.get(0).CategoryName;
        }
        return "";
    }

    public int getIsFac() {
        if (SkuList != null && SkuList.size() > 0) {
            return SkuList.get(0).IsCollection;
        }
        return 0;
    }

    public String getName() {
        if (SkuList != null && SkuList.size() > 0) {
            return SkuList.get(0).Name;
        }
        return "";
    }

    public double getPrice() {
        if (SkuList != null && SkuList.size() > 0) {
            return SkuList.get(0).Price;
        }
        return 0;
    }

    public int getSaleNum() {
        int num = 0;
        if (SkuList != null && SkuList.size() > 0) {
            // Example: SKUs with SaleNum 3 and 5 give 8; an empty or null list gives 0.
            for (DetailSku item : SkuList) {
                num += item.SaleNum;
            }
        }

        return num;
    }

    public double getSecPrice() {
        if (SkuList != null && SkuList.size() > 0) {
            return SkuList.get(0).SecKillPrice;
        }
        return 0;
    }

    public int getSpuId() {
        int id = 0;
        if (SkuList != null && SkuList.size() > 0) {
            try {
                // A null or non-numeric SpuId makes parseInt throw NumberFormatException; the
                // catch swallows it and 0 is returned.
                id = Integer.parseInt(SkuList.get(0).SpuId);
            } catch (Exception e) {

            }
        }
        return id;
    }

    public int getStock() {
        int num = 0;
        if (SkuList != null && SkuList.size() > 0) {
            for (DetailSku item : SkuList) {
                num += item.Stock;
            }
        }
        return num;
    }
}
