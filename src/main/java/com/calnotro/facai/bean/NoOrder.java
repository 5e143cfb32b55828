/*
 * Wraps a single list of boxed Integer numbers.
 */
package com.calnotro.facai.bean;

import java.util.ArrayList;

public class NoOrder {
	
	public ArrayList<Integer> number;
	
}
