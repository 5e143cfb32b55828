/*
 * Product detail response with names, price ranges, media and the SKU list. getStock and getTime
 * fold over SkuList. getStock totals the stock of all sizes. getTime builds a restock notice from
 * the sizes that have an expected arrival time.
 */
package com.calnotro.facai.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class DetailGoodResp extends CommonResp {
    public String Name;
    public String TagImg;
    public String CategoryName;
    public int IsCollection;
    public int CategoryId;
    public int SaleNum;
    public String UnitName;
    public int SpuId;
    public int is_hd;//活动标志 1为活动
    public String hd_price_name;//活动提示
    public String old_price_name;//原价提示
    public double min_hd_price;//最低活动价
    public double max_hd_price;//最高活动价

    public double min_svip_price;//最低svip价
    public double max_svip_price;//最高svip价
    public String video;//视频地址

    public double min_ls_price;//最低吊牌价
    public double max_ls_price;//最高吊牌价
    public String ImageDetails;//详情长图列表
    public ArrayList<String> ImgUrl;//图集列表
    public ArrayList<DetailSku> SkuList;
    public double Price;
    public double MaxPrice;
    public ArrayList<KeystrValuestr> PropertieList;
    public int down_level;
    public String return_rate;// 回款率
    public String count_down_name;
    public int count_down;// 单位秒
    public int hasShop;//是否有该商品的门店 1 有 0 没有
    public boolean ShowSaleNum = false;
    public double min_old_price;//最低原价
    public double max_old_price;//最高原价


    /**
     * Adds up Stock over every SKU. An empty list gives 0.
     */
    public int getStock() {
        int count = 0;
        for (DetailSku item : SkuList) {
            count += item.Stock;
        }
        return count;
    }

    /**
     * Writes one line per SKU in the form "<SizeName>预计补货时间：<time>", skipping empty times and the
     * value "0". For SKUs ("S", "A") and ("M", "0"), the result is "S预计补货时间：A".
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        for (DetailSku item : SkuList) {
            if (!TextUtils.isEmpty(item.ExpectedArrivalTime)&&!"0".equals(item.ExpectedArrivalTime)) {
                sb.append(item.SizeName+"预计补货时间：");
                sb.append(item.ExpectedArrivalTime);
                sb.append('\n');
            }
        }
        // Drops the trailing newline. It returns "" when no SKU had a time.
        if (sb.length()>0){
            return sb.deleteCharAt(sb.length()-1).toString();
        }else {
            return "";
        }

    }
}
