/*
 * A serializable package with its prices, this SKU's quantity and stock, an isOpen flag that
 * starts false, and its PackageSku list.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PackageItem implements Serializable {

    private static final long serialVersionUID = 877006687188752229L;

    public int package_id;

    public String package_name;

    public double package_price; //套餐总价格

    public double package_original_price; //原价

    public int qty; // 套餐中当前SKU 的购买数量

    public boolean isOpen = false;
    public double package_discount_amount;
    public int inventory; //套餐中当前SKU 的库存

    public ArrayList<PackageSku> sku_list;

    public int getStock(){
        // Returns the smallest packageStock in sku_list, or 0 for a null or empty list; for
        // example, stocks 5, 2 and 8 give 2.
        int stock = 0;

        if (sku_list != null && sku_list.size() > 0){
            stock = sku_list.get(0).packageStock;

            for (PackageSku sku : sku_list){
                if (sku.packageStock < stock){
                    stock = sku.packageStock;
                }
            }
        }
        return stock;
    }
}
