/*
 * A serializable step made of a quantity, an amount and a next code, all plain numbers.
 */
package com.calnotro.facai.bean;

import java.io.Serializable;

public class PriceStepItem implements Serializable {

    public int quantity;

    public double amount;

    public int next; //0无下一个 1：次日  2：隔日
}
