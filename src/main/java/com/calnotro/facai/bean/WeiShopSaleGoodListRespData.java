/*
 * Shop sale listings arrive as flat SKU rows in Item. WeiShopSaleSku.convertGood wraps a row into
 * a WeiShopSaleGood group, and addSku lets further rows join that group. The group's getters read
 * only the first SKU, its setters push each change to every SKU, and getStatus folds the SKU
 * status codes into one group code. WeiShopSaleGood implements MultiItemEntity so a multi-type
 * list adapter can pick a layout from getItemType.
 */
package com.calnotro.facai.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class WeiShopSaleGoodListRespData {
    public int GoodsNum;
    public int TotalPage;
    public int Totalnum;
    public ArrayList<WeiShopSaleSku> Item;


    public static class WeiShopSaleGood implements MultiItemEntity {
        public int goods_id;
        public String goods_pic;

        public String goods_name;
        public ArrayList<WeiShopSaleSku> skus;

        public boolean singleChoice = true;
        public boolean checked = true;


        /**
         * These first-SKU getters need at least one SKU in a non-null list; convertGood provides
         * exactly one.
         */
        public int getStock() {
            return skus.get(0).Inventory;
        }

        public boolean isSync() {
            return skus.get(0).stock == 1;
        }

        public int getSale() {
            return skus.get(0).sale;
        }

        public int getView() {
            return skus.get(0).visit;
        }

        public void setSync(boolean sync) {

            for (WeiShopSaleSku sku : skus) {
                sku.setSync(sync);
            }
        }

        public void setPutaway(boolean putaway) {
            for (WeiShopSaleSku sku : skus) {
                sku.setPutaway(putaway);
            }
        }

        public void setStopSale() {
            for (WeiShopSaleSku sku : skus) {
                sku.setStopSale();
            }
        }

        /**
         * A SKU coded 6003 decides the result at once. Otherwise all SKUs at 6001 give 6001, none
         * give 6002, and a mix gives 6004; codes 6001 and 6002 count one of two, so 6004. An empty
         * list gives 6001 because 0 equals the size.
         */
        public int getStatus() {
            int stopSaleNum = 0;
            for (WeiShopSaleSku sku : skus) {
                int status = sku.getStatus();
                if (status == 6003) {
                    return status;
                } else if (status == 6001) {
                    stopSaleNum++;
                }
            }

            if (stopSaleNum == skus.size()) {
                return 6001;
            } else if (stopSaleNum == 0) {
                return 6002;
            }

            return 6004;
        }

        /**
         * Does nothing when skus is null, so the list must exist first, as convertGood ensures.
         */
        public void addSku(WeiShopSaleSku item) {
            if (skus != null) {
                skus.add(item);
            }
        }


        @Override
        public int getItemType() {
            // singleChoice defaults to true, so items report type 1 unless it is cleared.
            return singleChoice ? 1 : 2;
        }


    }


    public static class WeiShopSaleSku {

        public double storePrice;
        public int goods_id;
        public String goods_pic;
        public int gid;
        public String goods_name;
        public String sku_id;
        public String size;
        public int status;
        public int isunder;

        public int stock;

        public int Inventory;
        public int sale;
        public int visit;

        public double former_price;
        public double price;

        public WeiShopSaleGood convertGood() {
            WeiShopSaleGood item = new WeiShopSaleGood();
            item.goods_id = this.goods_id;
            item.goods_name = this.goods_name;
            item.goods_pic = this.goods_pic;

            // The list is created before addSku, which ignores a null list; the group holds this
            // same SKU object, so group setters change it too.
            item.skus = new ArrayList<>();
            item.addSku(this);
            return item;
        }

        /**
         * The stock field doubles as the sync flag: 1 when synced, 0 otherwise, and isSync reads
         * it back.
         */
        public void setSync(boolean sync) {
            this.stock = sync ? 1 : 0;
        }

        public void setPutaway(boolean putaway) {
            //-1=>待审核 0=>出售 1=>停售
            this.isunder = putaway ? 1 : 0;
            // Resetting status to 0 means a SKU stopped by setStopSale no longer reports 6003
            // after this call.
            this.status = 0;
        }

        public void setStopSale() {
            this.status = 1;
        }

        /**
         * status 1 is checked first and gives 6003; otherwise isunder 1 gives 6001 and any other
         * value 6002, so status 0 with isunder 1 gives 6001.
         */
        public int getStatus() {
            if (status == 1) {
                return 6003;
            }
            //0=》未上架,1=》已上架
            if (isunder == 1) {
                return 6001;
            }
            return 6002;
        }

    }


}
