/*
 * An id and name pair whose toString yields the name, so a list of these displays by name.
 */
package com.calnotro.facai.bean;

public class PcdItem {

	public String id;

	public String name;

	@Override
	public String toString() {
		return this.name;
	}

}
