/*
 * Groups the PackageItem entries for a product with a package count and the largest package
 * discount.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class GoodPackage {


    public double MaxPackageDiscount;

    public ArrayList<PackageItem> Data;

    public int PackageCount;

}
